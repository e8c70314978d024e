package event

import android.view.MotionEvent

/**
 * Every touch PuzzleActivity dispatches, posted on app.download.EventBus before the views get it.
 */
data class TouchEvent(val motionEvent: MotionEvent)
