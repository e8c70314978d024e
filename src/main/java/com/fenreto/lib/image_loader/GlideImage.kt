/*
 * Configures Glide's caches, executors and default request options from the app manifest's
 * meta-data, and hands GlideUrl loads to OkHttpUrlLoader's factory. applyOptions runs while Glide
 * is being built. It reads cache sizes that fall back to fixed defaults when they are absent or
 * cannot be parsed. registerComponents then swaps the GlideUrl loader in the registry.
 */
package com.fenreto.lib.image_loader

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions
import image.OkHttpUrlLoader
import java.io.InputStream

/**
 * Installed through Glide's manifest parsing (a meta-data entry with the value "GlideModule"),
 * since no annotation processor generates a module here.
 */
class GlideImage : AppGlideModule(), GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Prefers the application context and falls back to the given one when that is null; this
        // context locates the package meta-data and the internal cache directory.
        val cxt = context.applicationContext?:context
        val app =
            cxt.packageManager.getApplicationInfo(cxt.packageName, PackageManager.GET_META_DATA)
        // Sizes are stored as strings and parsed here; a missing key gives the default, which
        // toLong rejects, and any throwable falls back to 10 * 1024 * 1024 = 10,485,760 bytes.
        val memorySize = try {
            app.metaData.getString("nip_image_memory_size", "").toLong()
        } catch (e: Throwable) {
            10 * 1024 * 1024L
        }

        // The same byte budget feeds both the memory cache and the bitmap pool.
        builder.setMemoryCache(LruResourceCache(memorySize))

        builder.setBitmapPool(LruBitmapPool(memorySize))

        // Directory name inside the app's internal cache directory, defaulting to image_cache.
        val diskCacheName = app.metaData.getString("nip_image_disk_name", "image_cache")
        // Parsed the same way as the memory size; the fallback is 512 * 1024 * 1024 = 536,870,912
        // bytes.
        val diskCacheSize = try {
            app.metaData.getString("nip_image_disk_size", "").toLong()
        } catch (e: Throwable) {
            512 * 1024 * 1024L
        }

        builder.setDiskCache(InternalCacheDiskCacheFactory(cxt, diskCacheName, diskCacheSize))

        // The size of the source pool is left to Glide's own estimate rather than read from
        // meta-data.
        val sourceThreadCount = GlideExecutor.calculateBestThreadCount()
        if (TextUtils.isEmpty("source")) {
            throw IllegalArgumentException("Name must be non-null and non-empty, but given: source")
        }
        val sourceExecutor = GlideExecutor.newSourceBuilder()
            .setThreadCount(sourceThreadCount)
            .setName("source")
            .setUncaughtThrowableStrategy(GlideExecutor.UncaughtThrowableStrategy.DEFAULT)
            .build()
        builder.setSourceExecutor(sourceExecutor)

        if (TextUtils.isEmpty("disk-cache")) {
            throw IllegalArgumentException("Name must be non-null and non-empty, but given: disk-cache")
        }
        // With a single disk-cache thread, disk-cache reads and writes run one at a time.
        val diskCacheExecutor = GlideExecutor.newDiskCacheBuilder()
            .setThreadCount(1)
            .setName("disk-cache")
            .setUncaughtThrowableStrategy(GlideExecutor.UncaughtThrowableStrategy.DEFAULT)
            .build()
        builder.setDiskCacheExecutor(diskCacheExecutor)

        // ALL keeps both the original data and the transformed result on disk; PREFER_ARGB_8888
        // asks for full-colour bitmaps, which fill the byte budget above faster than smaller
        // formats.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_ARGB_8888)

        builder.setDefaultRequestOptions(requestOptions)


    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {

        // Only the GlideUrl to InputStream pairing is changed here.
        val factory = OkHttpUrlLoader.OkHttpUrlLoaderFactory()

        // 解除原有的GlideUrl对应的ModuleLoader, 注册新的ModuleLoader: replace removes the old
        // loaders, tears them down and clears the cached factories under the registry's lock.
        registry.replace(GlideUrl::class.java, InputStream::class.java, factory)
    }
}
