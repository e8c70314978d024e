/*
 * Process-wide holder of shop cache state: paths, pending image and URL lists, and a lazily
 * created cache subdirectory that downloads share.
 */
package app.resources3

import appcontext.AppContextHolder
import java.io.File

object ShopCache {
    val instance: ShopCache @JvmName("instanceValue") get() = this

    var reserved1: String? = null

    var reserved2: String? = null

    /**
     * The getter is renamed on the JVM because getCachedPath below would otherwise clash with it;
     * the same holds for imageSaveCacheDir.
     */
    @get:Synchronized
    @get:JvmName("cachedPathValue")
    var cachedPath: String? = ""

    fun getCachedPath(): String? = cachedPath

    val pendingImages = ArrayList<String>();

    val pendingUrls = ArrayList<String>();
    var shopCacheDir: String = ""
    var lastShopDir: String? = null
    var lastImageDir: String? = null

    @get:JvmName("imageSaveCacheDirValue")
    val imageSaveCacheDir: String by lazy {
        val cacheDir: File = AppContextHolder.getContext().cacheDir
        val imageDir = File(cacheDir, "shop_cache")
        imageDir.mkdirs()
        imageDir.absolutePath
    }

    fun getImageSaveCacheDir(): String = imageSaveCacheDir

    /** Downloads are kept in the shop cache directory too. */
    fun downloadDir(): String = imageSaveCacheDir
}
