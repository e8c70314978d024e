/*
 * Posts a prebuilt notification under a random ID and logs one "fcmpush_show" analytics event
 * about the push, taking its fields from extras. Every event carries message id, unique id, title,
 * content, target URL and whether notifications are enabled, with missing values sent as empty
 * strings. An "exception" field is added only when posting throws. If recording that exception
 * throws as well, the event is still logged before the second error is rethrown.
 */
package app.resources2

import android.os.Bundle
import com.fenreto.feature.push.PushUtil
import androidx.core.app.NotificationCompat
import app.resources3.NotificationUtil
import app.statistics.StatisticsReporter
import java.util.UUID

class NotifyFallbackTask(
    val builder: NotificationCompat.Builder,
    val extras: Bundle,
) : Runnable {
    override fun run() {
        try {
            val notificationManager = PushUtil.notificationManager
            // The ID comes from the hash of a random UUID, so each post almost surely gets a new
            // ID and does not replace an earlier notification.
            notificationManager.notify(UUID.randomUUID().hashCode(), builder.build())
        } catch (throwable: Throwable) {
            try {
                StatisticsReporter.recordException(throwable)
            } catch (e: Throwable) {
                // The reporter failed, so this event is logged first so the push is still counted,
                // and only then is the reporter's error thrown.
                val firebaseParams = Bundle()
                // Text fields are cut to 90 characters, and an absent key becomes "".
                firebaseParams.putString("fcmpush_msg_id" , extras.getString("nip.message_id")      ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
                firebaseParams.putString("unique_id"      , extras.getString("unique_id")       ?: ""                                                         )
                firebaseParams.putString("title"          , extras.getString("nip.message_title")    ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
                firebaseParams.putString("content"        , extras.getString("nip.message_content")    ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
                firebaseParams.putString("target_url"     , extras.getString("target_url")     ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
                // The value is the class and message joined by "_", for example "class
                // java.lang.SecurityException_denied", cut to 90 characters.
                firebaseParams.putString("exception"      , StatisticsReporter.truncate("${throwable.javaClass}_${throwable.message}", 90))
                firebaseParams.putString("noti_switch"    , NotificationUtil.areNotificationsEnabled().toString())
                StatisticsReporter.logFirebaseEvent("fcmpush_show", firebaseParams)

                // This rethrows the reporter's error, not the posting error.
                throw e
            }

            val firebaseParams = Bundle()
            firebaseParams.putString("fcmpush_msg_id" , extras.getString("nip.message_id")      ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
            // unique_id is the only text field that is not truncated.
            firebaseParams.putString("unique_id"      , extras.getString("unique_id")       ?: ""                                                         )
            firebaseParams.putString("title"          , extras.getString("nip.message_title")    ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
            firebaseParams.putString("content"        , extras.getString("nip.message_content")    ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
            firebaseParams.putString("target_url"     , extras.getString("target_url")     ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
            firebaseParams.putString("exception"      , StatisticsReporter.truncate("${throwable.javaClass}_${throwable.message}", 90))
            firebaseParams.putString("noti_switch"    , NotificationUtil.areNotificationsEnabled().toString())
            StatisticsReporter.logFirebaseEvent("fcmpush_show", firebaseParams)

            // Returning here skips the success event below, so each run logs exactly one event.
            return
        }

        // Success path: the same fields as above, without "exception".
        val firebaseParams = Bundle()
        firebaseParams.putString("fcmpush_msg_id" , extras.getString("nip.message_id")      ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
        firebaseParams.putString("unique_id"      , extras.getString("unique_id")       ?: ""                                                         )
        firebaseParams.putString("title"          , extras.getString("nip.message_title")    ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
        firebaseParams.putString("content"        , extras.getString("nip.message_content")    ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
        firebaseParams.putString("target_url"     , extras.getString("target_url")     ?.let { StatisticsReporter.truncate(it, 90) } ?: "")
        firebaseParams.putString("noti_switch"    , NotificationUtil.areNotificationsEnabled().toString())
        StatisticsReporter.logFirebaseEvent("fcmpush_show", firebaseParams)
    }
}
