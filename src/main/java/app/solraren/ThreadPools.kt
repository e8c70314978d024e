/*
 * Holds the process-wide main-thread Handler and two fixed-size pools, one for general work and
 * one for network work. Each pool is built on the first executeCommon or executeNetwork call and
 * is then shared by all callers.
 */
package app.solraren

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val commonExecutor = lazy {
    newExecutor(
        threadCount = 4,
        namePrefix = "common"
    )
}

private val networkExecutor = lazy {
    newExecutor(
        threadCount = 6,
        namePrefix = "network"
    )
}

/**
 * Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in line instead
 * of starting more threads. Because core timeout is allowed, idle threads exit after 30 seconds.
 */
private fun newExecutor(threadCount: Int, namePrefix: String): ThreadPoolExecutor {
    return ThreadPoolExecutor(
        threadCount,
        threadCount,
        30L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue(),
        ThreadFactory { runnable ->
            Thread(runnable, "HttpLibrary-$namePrefix-${runnable.hashCode()}").also {
                // Daemon threads do not keep the JVM from exiting.
                it.isDaemon = true
                it.priority = Thread.NORM_PRIORITY
            }
        }
    ).apply {
        allowCoreThreadTimeOut(true)
    }
}

val mainThreadHandler: Handler get() = mainHandler

@JvmName("mainHandlerInstance")
fun getMainHandler(): Handler = mainHandler

internal fun executeCommon(block: () -> Unit) {
    commonExecutor.value.submit { block() }
}

internal fun executeNetwork(block: () -> Unit) {
    networkExecutor.value.submit { block() }
}
