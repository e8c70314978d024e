/*
 * Builds custom RemoteViews from a style, title and content, and posts a notification that uses
 * them. Nothing is posted when buildRemoteViews returns null.
 */
package app.resources2

import android.os.Bundle
import com.fenreto.feature.push.PushUtil

class NotificationShowTask(
    val builder: PushUtil.NotificationStyle,
    val title: CharSequence,
    val content: CharSequence,
    val extras: Bundle
) : Runnable {
    override fun run() {
        val pushUtil = PushUtil
        val remoteViews = pushUtil.buildRemoteViews(builder, title, content)
        if (remoteViews != null) {
            val notification = pushUtil.buildNotification(extras)
            // The same views serve as both the collapsed and the expanded layout.
            notification.setContent(remoteViews)
            notification.setCustomBigContentView(remoteViews)
            pushUtil.postNotification(notification, extras)
        }
    }
}
