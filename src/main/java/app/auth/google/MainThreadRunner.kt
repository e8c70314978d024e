package app.auth.google

import android.os.Handler
import android.os.Looper
import tasks.RunnableTask

object MainThreadRunner {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * On the main thread the runnable runs at once, inside the caller. From any other thread it is
     * posted and runs later.
     */
    fun runOnMainThread(runnable: () -> Unit) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(RunnableTask(runnable, 5))
        } else {
            runnable()
        }
    }
}
