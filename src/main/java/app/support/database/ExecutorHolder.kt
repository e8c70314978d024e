/*
 * Shares one lazily created scope whose coroutines run on a single background thread, so their
 * blocks never execute in parallel.
 */
package app.support.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorHolder {
    private val mSingleThread: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    val dispatcher: CoroutineScope by lazy {
        CoroutineScope(mSingleThread.asCoroutineDispatcher())
    }
}
