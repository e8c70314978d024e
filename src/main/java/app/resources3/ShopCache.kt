package app.resources3

import appcontext.AppContextHolder
import java.io.File

object ShopCache {
    /**
     * Only the getter of cachedPath is synchronized. The setter and the other fields are not.
     */
    @get:Synchronized
    var cachedPath: String? = ""

    val pendingImages = ArrayList<String>();

    val pendingUrls = ArrayList<String>();
    var shopCacheDir: String = ""
    var lastShopDir: String? = null
    var lastImageDir: String? = null

    /**
     * Computed once, on first access. The mkdirs result is ignored, so an existing directory is
     * reused.
     */
    val mImageSaveCacheDir: String by lazy {
        val cacheDir: File = AppContextHolder.getContext().cacheDir
        val imageDir = File(cacheDir, "shop_cache")
        imageDir.mkdirs()
        imageDir.absolutePath
    }
}
