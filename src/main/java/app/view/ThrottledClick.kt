package app.view

import android.os.SystemClock
import android.view.View

/**
 * Click handling that drops a second tap on the same view within 500 ms, so one tap can't start
 * the same action twice.
 */
fun View.setThrottledClick(listener: View.OnClickListener) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= 500) {
            lastClick = now
            listener.onClick(view)
        }
    }
}

fun View.setThrottledClick(block: (View) -> Unit) = setThrottledClick(View.OnClickListener(block))
