/*
 * Detects a touch that stays within 5 pixels of its start point on each axis for at least 15
 * seconds and, when it is released, navigates to the "/op/mode" route. ACTION_DOWN records the
 * position and the time, and the matching ACTION_UP measures the elapsed time. Moving too far or a
 * cancel clears the timer. Subclasses can turn timing off through shouldCheckIdle.
 */
package app.idle

import android.os.SystemClock
import android.view.MotionEvent
import app.mvp.MvpActivity
import mvp.MvpModel
import mvp.MvpView
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import kotlin.math.abs
import nav.routes.RouteNavigator

abstract class IdleTimeoutActivity<P : PresenterAdapter<MvpView, MvpModel>> : MvpActivity<MvpView, MvpModel, P>() {
    /**
     * Long.MAX_VALUE means no timed touch: now minus this value is hugely negative, so an UP
     * without a timed DOWN never reaches 15000.
     */
    private var touchDownTime = Long.MAX_VALUE
    private var downX = 0f
    private var downY = 0f

    // A touch held still for 15 seconds opens the "/op/mode" screen.
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && shouldCheckIdle()) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    touchDownTime = SystemClock.elapsedRealtime()
                }
                MotionEvent.ACTION_UP -> {
                    val duration = SystemClock.elapsedRealtime() - touchDownTime
                    // Cleared on release so that a second UP without a fresh DOWN is not timed
                    // again.
                    touchDownTime = Long.MAX_VALUE
                    if (duration >= 15000) {
                        RouteNavigator.buildPostcard("/op/mode").navigation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (abs(event.x - downX) >= 5f || abs(event.y - downY) >= 5f) {
                        touchDownTime = Long.MAX_VALUE
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    touchDownTime = Long.MAX_VALUE
                }
            }
        }
        // Every event still reaches normal dispatch, and an exception thrown there is reported as
        // not handled.
        return runCatching { super.dispatchTouchEvent(event) }.getOrDefault(false)
    }

    /**
     * Touches are timed only while this is true.
     */
    open fun shouldCheckIdle(): Boolean = true
}
