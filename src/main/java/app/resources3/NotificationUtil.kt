package app.resources3

import android.content.res.Resources
import appcontext.AppContextHolder
import m0.r_2

internal object NotificationUtil {

    /**
     * Computed once. It is 0 when the system dimension lookup throws.
     */
    val navigationBarHeightProvider: Int by lazy {
        val resourceId = Resources.getSystem()
            .getIdentifier("navigation_bar_height", "dimen", "android")
        kotlin.runCatching {
            Resources.getSystem().getDimensionPixelSize(resourceId)
        }.getOrDefault(0)
    }


    fun areNotificationsEnabled(): Boolean {
        // Any Exception from the check is reported as notifications being disabled.
        return try {
            r_2(AppContextHolder.getContext()).a()
        } catch (e: Exception) {
            false
        }
    }
}
