/*
 * Posts a plain notification built from extras, setting the title and text only where they are not
 * blank. When both are null or blank, nothing is posted.
 */
package app.resources2

import android.os.Bundle
import com.fenreto.feature.push.PushUtil

class SetNotificationTextTask(
    val title: CharSequence?,
    val content: CharSequence?,
    val extras: Bundle
) : Runnable {
    override fun run() {
        // Whitespace-only text such as "  " counts as absent.
        val hasNotificationTitle = title != null && title.isNotBlank()
        val hasNotificationContent = content != null && content.isNotBlank()
        if (!hasNotificationTitle && !hasNotificationContent) {
            return
        }

        val pushUtil = PushUtil
        val notification = pushUtil.buildNotification(extras)
        if (hasNotificationTitle) {
            notification.setContentTitle(title)
        }
        if (hasNotificationContent) {
            notification.setContentText(content)
        }

        pushUtil.postNotification(notification, extras)
    }
}
