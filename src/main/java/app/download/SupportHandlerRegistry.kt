/*
 * Debounces work per id: each call cancels everything pending on that id's main-looper Handler and
 * reposts func after ms, so only the last call within ms runs.
 */
@file:JvmName("SupportHandlerRegistry")

package app.download

import android.os.Handler

/**
 * One Handler is created per id and kept for reuse.
 */
@JvmField
var handlers = HashMap<Any, Handler>()

fun <T : Any> T.debounce(ms: Long, id: T, func: () -> Unit) {
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
        handlers[id]?.removeCallbacksAndMessages(null)
        if (handlers[id] == null) {
            handlers[id] = android.os.Handler(android.os.Looper.getMainLooper())
        }
        handlers[id]?.postDelayed({
            func()
        }, ms)
    } else {
        handlers[id]?.removeCallbacksAndMessages(null)
        if (handlers[id] == null) {
            handlers[id] = android.os.Handler()
        }
        handlers[id]?.postDelayed({
            func()
        }, ms)
    }
}
