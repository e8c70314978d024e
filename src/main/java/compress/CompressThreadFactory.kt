/*
 * Creates the pool's threads as PriorityThread instances with sequential names, turning off the
 * daemon flag and setting NORM_PRIORITY.
 */
package compress

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class CompressThreadFactory : ThreadFactory {

    private val threadCount = AtomicInteger(1)

    private val group: ThreadGroup

    private val namePrefix: String

    init {
        val s = System.getSecurityManager()
        group = s?.threadGroup ?: Thread.currentThread().threadGroup
        // The shared poolCount numbers each factory, so the first factory's threads are named
        // NipPicCompressor-1-thread-1, then -2, and so on.
        namePrefix = "NipPicCompressor-${poolCount.getAndIncrement()}-thread-"
    }

    override fun newThread(runnable: Runnable): Thread {
        val thread = PriorityThread(runnable, group, namePrefix + threadCount.getAndIncrement())
        // Reset because a new thread inherits its daemon flag and priority from the thread that
        // creates it.
        if (thread.isDaemon) {
            thread.isDaemon = false
        }
        if (thread.priority != Thread.NORM_PRIORITY) {
            thread.priority = Thread.NORM_PRIORITY
        }
        return thread
    }

    companion object {
        private val poolCount = AtomicInteger(1)
    }
}
