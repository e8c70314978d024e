/*
 * Runs a block on the main thread: it runs inline when the caller is already there, and is
 * otherwise posted to a lazily created main-looper Handler.
 */
package app.auth.google

import android.os.Handler
import android.os.Looper

object MainThreadRunner {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    @JvmStatic
    fun runOnMainThread(runnable: () -> Unit) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable)
        } else {
            runnable()
        }
    }
}
