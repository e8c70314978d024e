/*
 * Answers lifecycle questions about activities and fragments, plus a few screen and argument
 * checks. Every activity check comes down to isAlive(Activity). The fragment checks add their own
 * flags and then call it for the host activity, so a fragment of a finishing activity is never
 * alive. The other names, such as isActivityAlive, isStateValid and checkActivityState, only
 * forward to isAlive or isActive and give the same answers.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import androidx.fragment.app.Fragment
import app.solraren.ActivityTracker

/**
 * Whether a screen may still be touched: an activity is alive until it is finishing or destroyed,
 * a fragment while it is added to an alive activity and not detached or being removed; a fragment
 * is active while it is alive and has its view.
 */
object ActivityStateUtil {

    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isAlive(fragment: Fragment?): Boolean =
        fragment != null && fragment.isAdded && !fragment.isDetached && !fragment.isRemoving &&
            isAlive(fragment.activity)

    @JvmStatic
    fun isActive(activity: Activity?): Boolean = isAlive(activity)

    /**
     * The view is non-null only between the fragment's view creation and its destruction, so an
     * alive fragment whose view is gone is not active.
     */
    @JvmStatic
    fun isActive(fragment: Fragment?): Boolean = isAlive(fragment) && fragment?.view != null

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = isAlive(activity)

    @JvmStatic
    fun isFragmentAlive(fragment: Fragment?): Boolean = isAlive(fragment)

    @JvmStatic
    fun isFragmentActive(fragment: Fragment?): Boolean = isActive(fragment)

    @JvmStatic
    fun isStateValid(activity: Activity?): Boolean = isAlive(activity)

    @JvmStatic
    fun checkActivityState(activity: Activity?): Boolean = isAlive(activity)

    /**
     * True when the activity is alive and the newest live activity ActivityTracker holds.
     */
    @JvmStatic
    fun isTopActivity(activity: Activity?): Boolean {
        if (!isAlive(activity)) return false
        // Walks from the end and skips entries whose get() is null or not alive, so a dead newer
        // entry doesn't hide the live one below it.
        val top = ActivityTracker.activities.lastOrNull { isAlive(it.get()) }?.get()
        return top === activity
    }

    /**
     * uiMode packs several fields; the mask keeps only the night bits, so only an explicit night
     * setting counts.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    /**
     * A missing window or attributes counts as flags 0, so the answer is then false.
     */
    @JvmStatic
    fun isFullScreen(activity: Activity): Boolean =
        ((activity.window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0

    /**
     * Returns the text, or throws IllegalArgumentException with the message when it is null or
     * empty.
     */
    @JvmStatic
    fun checkNotEmpty(text: String?, message: Any): String {
        // isNullOrEmpty lets the compiler treat text as non-null on the return, and an empty
        // string throws just as null does.
        if (text.isNullOrEmpty()) throw IllegalArgumentException(message.toString())
        return text
    }
}

fun Activity.isActive(): Boolean = ActivityStateUtil.isActive(this)
