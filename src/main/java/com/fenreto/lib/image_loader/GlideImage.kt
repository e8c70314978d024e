package com.fenreto.lib.image_loader

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.e_2
import com.bumptech.glide.load.DecodeFormat
import e3.a_2
import g3.h_2
import image.OkHttpUrlLoader
import java.io.InputStream
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import q2.k_2
import r2.j_2
import s2.f_2
import s2.g_2

class GlideImage : a_2() {

    override fun a(context: Context, builder: GlideBuilder) {
        val cxt = context.applicationContext?:context
        val app =
            cxt.packageManager.getApplicationInfo(cxt.packageName, PackageManager.GET_META_DATA)
        // Metadata values are read as strings. A missing key gives "", null metaData throws, and
        // both land in the catch. The default is 10 * 1024 * 1024 = 10,485,760 bytes.
        val memorySize = try {
            app.metaData.getString("nip_image_memory_size", "").toLong()
        } catch (e: Throwable) {
            10 * 1024 * 1024L
        }

        // The same byte budget feeds both builder.f and builder.d.
        builder.f = g_2(memorySize)

        builder.d = j_2(memorySize)

        val diskCacheName = app.metaData.getString("nip_image_disk_name", "image_cache")
        val diskCacheSize = try {
            app.metaData.getString("nip_image_disk_size", "").toLong()
        } catch (e: Throwable) {
            // The default is 512 * 1024 * 1024 = 536,870,912 bytes.
            512 * 1024 * 1024L
        }

        builder.i = f_2(cxt, diskCacheName, diskCacheSize)

        val sourceThreadFactory = t2.a_2.b_2(null)
        val sourceThreadCount = t2.a_2.a()
        if (TextUtils.isEmpty("source")) {
            throw IllegalArgumentException("Name must be non-null and non-empty, but given: source")
        }
        // Core and maximum sizes are equal and the queue is unbounded, so the pool stays at
        // sourceThreadCount threads. PriorityBlockingQueue needs comparable tasks, or offering one
        // throws ClassCastException.
        val sourceExecutor = ThreadPoolExecutor(
            sourceThreadCount,
            sourceThreadCount,
            0L,
            TimeUnit.MILLISECONDS,
            PriorityBlockingQueue<Runnable>(),
            t2.a_2.c_2(sourceThreadFactory, "source", t2.a_2.d_2.a, false)
        )
        builder.g = t2.a_2(sourceExecutor)

        val diskCacheThreadFactory = t2.a_2.b_2(null)
        if (TextUtils.isEmpty("disk-cache")) {
            throw IllegalArgumentException("Name must be non-null and non-empty, but given: disk-cache")
        }
        // A single thread means disk-cache tasks run one at a time.
        val diskCacheExecutor = ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            PriorityBlockingQueue<Runnable>(),
            t2.a_2.c_2(diskCacheThreadFactory, "disk-cache", t2.a_2.d_2.a, true)
        )
        builder.h = t2.a_2(diskCacheExecutor)

        val requestOptions = h_2().f(k_2.a).k(DecodeFormat.PREFER_ARGB_8888)

        builder.m = e_2(builder, requestOptions)


    }

    override fun b(context: Context, glide: Glide, registry: Registry) {

        val factory = OkHttpUrlLoader.OkHttpUrlLoaderFactory()

        val registy = registry.a
        // registy is locked before multiModelLoaderFactory, and that order must be kept everywhere
        // to avoid deadlock.
        synchronized(registy) {
            val multiModelLoaderFactory = registy.a
            // Removal and re-registration share one lock, so no lookup sees the type pair with no
            // loader.
            val old = synchronized(multiModelLoaderFactory) {
                // 解除原有的GlideUrl对应的ModuleLoader
                val removed = multiModelLoaderFactory.f(u2.f_2::class.java, InputStream::class.java)
                // 注册新的ModuleLoader
                multiModelLoaderFactory.a(u2.f_2::class.java, InputStream::class.java, factory)
                removed
            }
            // Removed loaders are torn down after the inner lock is released.
            for (i in old) {
                i.teardown()
            }
            // Clear out cached factories, which may have been set with other classes.
            registy.b.a.clear()
        }
    }
}
