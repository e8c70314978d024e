/*
 * Lets a presenter ask whether its screen can still take calls.
 */
package mvp

import android.app.Activity
import androidx.fragment.app.Fragment
import app.util.ActivityStateUtil

/**
 * A screen a presenter talks to. PresenterAdapter hands the view out only while isActive() holds.
 */
interface MvpView {

    /**
     * An activity or fragment counts as alive until it is finishing, destroyed or detached; any
     * other view always does.
     */
    val isAlive: Boolean
        get() = when (this) {
            is Activity -> ActivityStateUtil.isAlive(this)
            is Fragment -> ActivityStateUtil.isAlive(this)
            else -> true
        }

    /**
     * By default isActive() equals isAlive. An implementation may override it to report inactive
     * sooner.
     */
    fun isActive(): Boolean = isAlive
}
