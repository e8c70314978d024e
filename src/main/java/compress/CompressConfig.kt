/*
 * Holds the settings for image compression and fills their defaults at construction from the
 * display density and the app's external cache directory. Subclasses read these fields while
 * compressing. The companion's EXECUTOR is a single dispatcher shared by every instance, so all
 * calls to compress compete for the same thread pool.
 */
package compress

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

@SuppressLint("StaticFieldLeak")
abstract class CompressConfig<T, R>(protected val lifecycle: Lifecycle) {

    /**
     * 期望最大宽度
     */
    var maxWidth: Int = 0

    /**
     * 期望最大高度
     */
    var maxHeight: Int = 0

    /**
     * 期望质量
     */
    var quality: Int

    /**
     * 输出路径
     */
    var outputDir: String?

    var allowCompress: Boolean = true

    /**
     * 最小压缩阀值
     */
    var minSizeBytes: Long = (1024 * 100).toLong()

    /**
     * 自定义过滤器
     */
    var filter: (T) -> Boolean = { true }

    /**
     * Reads display metrics through the WindowManager to choose a default quality, then prepares
     * the cache subdirectory used for output.
     */
    init {
        val context = CompressUtils.context()
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        val density = dm.density
        // Higher density gets lower quality: density 2.75 falls in (2.5, 3] and gives 66, while
        // 1.0 falls to the default of 94.
        quality = when {
            density > 3.0f -> 60
            density > 2.5f && density <= 3f -> 66
            density > 2f && density <= 2.5f -> 82
            density > 1.5f && density <= 2f -> 88
            else -> 94
        }
        // The directory is kept only if mkdirs created it or it already exists as a directory.
        // Without external cache, outputDir stays null and compress throws IOException.
        val cacheDir = CompressUtils.context().externalCacheDir?.let {
            File(it, "nip_disk_cache").let { cacheDir ->
                if (cacheDir.mkdirs() || cacheDir.exists() && cacheDir.isDirectory) cacheDir else null
            }
        }
        outputDir = cacheDir?.absolutePath
        MutableLiveData<R>()
    }

    internal companion object {

        /**
         * 单例Pool
         */
        val EXECUTOR: ExecutorCoroutineDispatcher = run {
            // On API 26 and above this is one fewer than the available processors, with a minimum
            // of 1, so 8 cores gives 7. API 23–25 gets 2 and older versions get 1.
            val cpu = if (Build.VERSION.SDK_INT >= 26) {
                var c = Runtime.getRuntime().availableProcessors() - 1
                if (c < 1) {
                    c = 1
                }
                c
            } else if (Build.VERSION.SDK_INT >= 23) {
                2
            } else {
                1
            }
            // Core size equals max size and the queue is unbounded, so extra tasks wait instead of
            // adding threads. Idle threads, including core threads, end after 5 seconds.
            ThreadPoolExecutor(cpu, cpu, 5L, TimeUnit.SECONDS, LinkedBlockingQueue(), CompressThreadFactory()).apply { allowCoreThreadTimeOut(true) }.asCoroutineDispatcher()
        }
    }
}
