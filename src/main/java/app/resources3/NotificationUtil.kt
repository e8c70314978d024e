/*
 * Reads two system values without throwing: the navigation bar height in pixels, computed once,
 * and whether the app may post notifications, which falls back to false.
 */
package app.resources3

import android.content.res.Resources
import appcontext.AppContextHolder
import androidx.core.app.NotificationManagerCompat

internal object NotificationUtil {

    val navigationBarHeightProvider: Int by lazy {
        val resourceId = Resources.getSystem()
            .getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier gives 0 when the dimen is absent, and the size lookup then throws;
        // runCatching turns that into 0.
        kotlin.runCatching {
            Resources.getSystem().getDimensionPixelSize(resourceId)
        }.getOrDefault(0)
    }


    fun areNotificationsEnabled(): Boolean {
        return try {
            NotificationManagerCompat.from(AppContextHolder.getContext()).areNotificationsEnabled()
        } catch (e: Exception) {
            false
        }
    }
}
