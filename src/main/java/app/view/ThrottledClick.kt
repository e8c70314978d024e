/*
 * Wraps a click listener so that taps closer together than the interval are dropped, with each
 * wrapper keeping its own timer.
 */
package app.view

import android.os.SystemClock
import android.view.View

/**
 * Click handling that drops a second tap on the same view within 500 ms (or the interval given),
 * so one tap can't start the same action twice.
 */
fun View.setThrottledClick(listener: View.OnClickListener, interval: Long = 500) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        // A lastClick of 0 means no tap yet, and only accepted taps reset it. With 500 ms, taps at
        // 1000, 1300 and 1600 run, drop and run.
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            listener.onClick(view)
        }
    }
}

fun View.setThrottledClick(block: (View) -> Unit, interval: Long = 500) = setThrottledClick(View.OnClickListener(block), interval)

/** The trailing-lambda form: `view.setThrottledClick { ... }` or `view.setThrottledClick(1000) { ... }`. */
fun View.setThrottledClick(interval: Long = 500, block: (View) -> Unit) = setThrottledClick(View.OnClickListener(block), interval)
