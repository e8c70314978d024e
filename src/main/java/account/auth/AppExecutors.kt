/*
 * Supplies lazily built worker pools and a main-thread dispatch: runOnCommon queues a block on the
 * four-thread common pool, and runOnMain runs a block inline on the main looper or posts it there
 * otherwise.
 */
package account.auth

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object AppExecutors {
    private val commonExecutor by lazy { newThreadPool(4, "common") }
    private val networkExecutor by lazy { newThreadPool(6, "network") }
    private val sharedPrefExecutor by lazy { newThreadPool(1, "shared_pref") }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private fun newThreadPool(core: Int, prefix: String): ThreadPoolExecutor {
        return ThreadPoolExecutor(core, core,
            30, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            ThreadFactory { r -> Thread(r, prefix) }
        ).apply {
            // Core size equals max with an unbounded queue, so surplus tasks wait instead of
            // adding threads; even core threads exit after 30 idle seconds.
            allowCoreThreadTimeOut(true)
        }
    }

    fun runOnCommon(block: () -> Unit) {
        commonExecutor.submit(Runnable(block))
    }

    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(block)
        } else {
            block()
        }
    }
}
