package extensions

import android.os.SystemClock
import android.view.View

/**
 * A click listener that runs action at most once per interval (ms): a second tap right after the
 * first is dropped.
 */
fun View.onSingleClick(action: (View) -> Unit, interval: Long = 500L) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            action(view)
        }
    }
}
