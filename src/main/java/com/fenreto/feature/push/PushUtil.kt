/*
 * Turns incoming Firebase Cloud Messaging payloads into posted Android notifications and keeps the
 * device's push token registered with the server. A message enters through startHandleMessage,
 * which picks a PushChannel from the "type" data key, drops messages addressed to another user,
 * hands ticket pushes to the support SDK, logs a received event and, when a "unique_id" is
 * present, checks "push_table" so the same id is shown only once. showPushNotification then parses
 * HTML, copies the data into an extras Bundle and chooses either a plain title/text notification
 * or a custom RemoteViews layout whose text size comes from measureLineCount. Building and posting
 * run on the main thread, and postNotification logs a show event built from the same extras.
 * iconRes and appName are shared state read while notifications are built, so they need values
 * before the first message arrives.
 */
package com.fenreto.feature.push

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import app.push.PushTokenApi
import appcontext.AppContextHolder as NipAppContext
import push.channel.PushChannel
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.zaldero.sharedpref.FcmTokenHasSet
import com.zaldero.sharedpref.ZendeskFcmTokenHasSet
import com.fenreto.feature.common.CommonLauncherActivity
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.push.network.request_data.PushRegisterFcmTokenRequest
import com.fenreto.lib.account.AccountManager
import app.support.database.ResellerDatabaseHelper
import app.support.database.ExecutorHolder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network2.ApiClient
import app.resources3.NotificationUtil
import prefs.NotificationPrefs
import app.statistics.StatisticsReporter
import app.support.RequestPushCallback
import app.resources2.FcmTokenCallback
import app.resources2.SaveFcmTokenTask
import ui.textSizeForLines
import app.solraren.ActivityCounter
import app.solraren.DeviceInfo
import app.solraren.getMainHandler
import zendesk.support.Support
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Singleton whose init block runs once, the first time any of its members is touched, so the topic
 * subscription happens on first use of the object rather than at a fixed point.
 */
object PushUtil {

    /**
     * Small-icon resource id handed to the builder in buildNotification; it stays 0 until the host
     * assigns it.
     */
    @JvmStatic
    var iconRes = 0

    /**
     * Shown in the app-name slot of the three-line layout; only buildRemoteViews reads it.
     */
    @JvmStatic
    var appName = ""

    /**
     * Created on first access and then cached. On Android O and later it registers the
     * "default_nc" channel, labelled with the package name and default importance;
     * buildNotification targets the same channel id, so the two strings must stay equal.
     */
    internal val notificationManager by lazy {
        val packageName = NipAppContext.getAppContext().packageName
        val nm = NipAppContext.getAppContext().getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                NotificationChannel(
                    "default_nc",
                    packageName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        nm
    }

    /**
     * Maps the "notification_style" data value to a custom layout. Only "three_line" is
     * recognised; any other or missing value sends the message down the plain notification path.
     */
    enum class NotificationStyle(val value: String) {
        ThreadLines("three_line")
    }

    /**
     * Any failure to subscribe is swallowed, so the object still loads when the messaging library
     * cannot start.
     */
    init {
        //subscribe to the push topic
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("KeepTick")
        } catch (e: Throwable) {
        }
    }

    /**
     * Called once at start, after iconRes and appName are set: the first access subscribes to the
     * push topic (init above), and the "default_nc" channel is created up front.
     */
    fun setup() {
        notificationManager
    }

    /**
     * Posting is forced onto the main thread: an off-main caller re-posts the same call to the
     * main handler and returns at once, so notify and the analytics below always run on main.
     * Every outcome logs an "fcmpush_show" event whose fields are cut to 90 characters.
     */
    internal fun postNotification(
        builder: NotificationCompat.Builder,
        pushExtras: Bundle
    ) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val mainHandler = getMainHandler()
            mainHandler.post { postNotification(builder, pushExtras) }
        } else {
            try {
                // A random UUID hash is used as the id, so each message adds a new notification
                // instead of replacing an earlier one.
                notificationManager.notify(UUID.randomUUID().hashCode(), builder.build())
            } catch (db: Throwable) {
                // If recording the exception itself throws, the show event is still logged with
                // the original error details, and then the reporting error is rethrown out of this
                // method.
                try {
                    StatisticsReporter.recordException(db)
                } catch (e: Throwable) {
                    StatisticsReporter.logFirebaseEvent(
                        "fcmpush_show",
                        Bundle().apply {
                            putString(
                                "fcmpush_msg_id",
                                pushExtras.getString("nip.message_id")
                                    ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                            )
                            putString("unique_id", pushExtras.getString("unique_id") ?: "")
                            putString(
                                "title",
                                pushExtras.getString("nip.message_title")
                                    ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                            )
                            putString(
                                "content",
                                pushExtras.getString("nip.message_content")
                                    ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                            )
                            putString(
                                "target_url",
                                pushExtras.getString("target_url")
                                    ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                            )
                            // Class.toString prefixes "class ", so an IllegalStateException with
                            // message "x" yields "class java.lang.IllegalStateException_x" before
                            // truncation.
                            val de = db.javaClass.toString() + "_" + db.message
                            putString(
                                "exception",
                                StatisticsReporter.truncate(de, 90)
                            )
                            putString(
                                "noti_switch",
                                NotificationUtil.areNotificationsEnabled().toString()
                            )
                        })
                    throw e
                }

                // Failure event, with the same keys as the success event plus "exception"; the
                // return afterwards keeps the success event below from also being logged.
                StatisticsReporter.logFirebaseEvent(
                    "fcmpush_show",
                    Bundle().apply {
                        putString(
                            "fcmpush_msg_id",
                            pushExtras.getString("nip.message_id")
                                ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                        )
                        putString("unique_id", pushExtras.getString("unique_id") ?: "")
                        putString(
                            "title",
                            pushExtras.getString("nip.message_title")
                                ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                        )
                        putString(
                            "content",
                            pushExtras.getString("nip.message_content")
                                ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                        )
                        putString(
                            "target_url",
                            pushExtras.getString("target_url")
                                ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                        )
                        val de = db.javaClass.toString() + "_" + db.message
                        putString(
                            "exception",
                            StatisticsReporter.truncate(de, 90)
                        )
                        putString(
                            "noti_switch",
                            NotificationUtil.areNotificationsEnabled().toString()
                        )
                    })
                return
            }

            // Success event; "noti_switch" records whether notifications were enabled at the
            // moment of posting, so a post that is silently suppressed can still be told apart.
            StatisticsReporter.logFirebaseEvent(
                "fcmpush_show",
                Bundle().apply {
                    putString(
                        "fcmpush_msg_id",
                        pushExtras.getString("nip.message_id")
                            ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                    )
                    putString("unique_id", pushExtras.getString("unique_id") ?: "")
                    putString(
                        "title",
                        pushExtras.getString("nip.message_title")
                            ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                    )
                    putString(
                        "content",
                        pushExtras.getString("nip.message_content")
                            ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                    )
                    putString(
                        "target_url",
                        pushExtras.getString("target_url")
                            ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                    )
                    putString(
                        "noti_switch",
                        NotificationUtil.areNotificationsEnabled().toString()
                    )
                })
        }
    }

    /**
     * Returns a builder that has only channel, icon and tap behaviour set; callers add the title
     * and text or the custom views before passing it to postNotification.
     */
    internal fun buildNotification(
        pushExtras: Bundle
    ): NotificationCompat.Builder {
        val mBuilder = NotificationCompat.Builder(
            NipAppContext.getAppContext(),
            "default_nc"
        )

        mBuilder.setSmallIcon(iconRes)
        // The tap intent carries every push extra to CommonLauncherActivity. PendingIntent
        // matching ignores extras but compares data, so the millisecond timestamp URI keeps each
        // notification's PendingIntent separate even though all of them use request code 0 with
        // FLAG_UPDATE_CURRENT. Without it, a newer push would overwrite the extras of older
        // notifications still on screen.
        val intent = Intent(
            NipAppContext.getAppContext(),
            CommonLauncherActivity::class.java
        )
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .setData(Uri.parse(System.currentTimeMillis().toString()))
            .putExtras(pushExtras)

        val pendingIntent = PendingIntent.getActivity(
            NipAppContext.getAppContext(),
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Auto-cancel removes the notification once the user taps it.
        mBuilder
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        return mBuilder
    }

    /**
     * Returns null when there is nothing to show, so callers post nothing. In the three-line style
     * a blank content alone is enough for null, because the title only feeds the blank check and
     * is never placed in the layout, which receives the app name, the time and the content.
     */
    internal fun buildRemoteViews(
        style: NotificationStyle, title: CharSequence?,
        content: CharSequence?
    ): RemoteViews? {
        val titleIsNullOrBlank = title == null || title.isBlank()
        val contentIsNullOrBlank = content == null || content.isBlank()

        //title and content are all empty, do nothing
        if (titleIsNullOrBlank && contentIsNullOrBlank) {
            return null
        }

        val remoteViews: RemoteViews
        when (style) {
            NotificationStyle.ThreadLines -> {
                remoteViews = if (contentIsNullOrBlank.not()) {
                    RemoteViews(
                        NipAppContext.getAppContext().packageName,
                        R.layout.push_notification_three_line_layout
                    )
                } else {
                    return null
                }

                // Three lines is the fallback used when measuring throws.
                var contentLines = 3
                try {
                    // Passing true makes measureLineCount measure once at the three-line size and
                    // then again at the size it picked.
                    contentLines = measureLineCount(content, 3, true)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                remoteViews.setTextViewText(R.id.push_small_name, appName)
                // "HH:mm" in the device time zone, e.g. 21:05 for 9:05 pm; Locale.US keeps the
                // digits ASCII whatever the device language.
                remoteViews.setTextViewText(
                    R.id.push_small_time,
                    SimpleDateFormat("HH:mm", Locale.US).format(Date())
                )
                val rid = R.id.push_tv_only_body
                // The size in dip comes from the same textSizeForLines mapping the measurement
                // used, so the rendered text matches the measured line count.
                remoteViews.setTextViewTextSize(rid, TypedValue.COMPLEX_UNIT_DIP, textSizeForLines(contentLines))
                remoteViews.setTextViewText(rid, content)
            }
        }

        return remoteViews
    }

    /**
     * Shared by both ways into showing a push; each field is parsed as legacy HTML, falls back to
     * the raw string if parsing throws, and stays null when it is null.
     */
    fun showPushNotification(
        rawTitle: String?,
        rawContent: String?,
        pushMessageId: String,
        pushChannel: PushChannel,
        notificationData: Map<String, String>
    ) {
        val title: CharSequence? = if (rawTitle == null)
            rawTitle
        else
            try {
                HtmlCompat.fromHtml(rawTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } catch (e: Throwable) {
                rawTitle
            }

        val content: CharSequence? = if (rawContent == null)
            rawContent
        else
            try {
                HtmlCompat.fromHtml(rawContent, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } catch (e: Throwable) {
                rawContent
            }

        // Data entries are copied first, so "type", "nip.message_id" and the raw, unparsed title
        // and content overwrite any data keys of the same names. The extras feed both the tap
        // intent and the show analytics.
        val pushExtras = Bundle()
        notificationData.forEach { (key, value) ->
            pushExtras.putString(key, value)
        }

        pushExtras.putString("type", pushChannel.key)
        pushExtras.putString("nip.message_id", pushMessageId)
        if (rawTitle != null) {
            pushExtras.putString("nip.message_title", rawTitle)
        }
        if (rawContent != null) {
            pushExtras.putString("nip.message_content", rawContent)
        }

        // Exact match against the enum values: "three_line" selects ThreadLines, while a missing
        // key becomes "" and matches nothing, leaving style null.
        val styleName = notificationData["notification_style"] ?: ""
        var style: NotificationStyle? = null
        NotificationStyle.values().forEach {
            if (it.value == styleName) {
                style = it
                return@forEach
            }
        }

        // Plain path: a notification is built only if the title or the content is non-blank, and
        // each of them is set only when non-blank. Off the main thread the same work is posted to
        // the main handler, so both branches behave alike.
        if (style == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                val mainHandler = getMainHandler()
                mainHandler.post {
                    val titleIsNullOrBlank = title == null || title.isBlank()
                    val contentIsNullOrBlank = content == null || content.isBlank()

                    if (titleIsNullOrBlank.not() || contentIsNullOrBlank.not()) {
                        val builder = buildNotification(pushExtras)

                        if (titleIsNullOrBlank.not()) {
                            builder.setContentTitle(title)
                        }
                        if (contentIsNullOrBlank.not()) {
                            builder.setContentText(content)
                        }

                        postNotification(
                            builder,
                            pushExtras
                        )
                    }
                }
            } else {
                val titleIsNullOrBlank = title == null || title.isBlank()
                val contentIsNullOrBlank = content == null || content.isBlank()

                if (titleIsNullOrBlank && contentIsNullOrBlank) {
                    //do nothing
                } else {
                    val builder = buildNotification(pushExtras)

                    //style Basic
                    if (titleIsNullOrBlank.not()) {
                        builder.setContentTitle(title)
                    }
                    if (contentIsNullOrBlank.not()) {
                        builder.setContentText(content)
                    }

                    postNotification(
                        builder,
                        pushExtras
                    )
                }
            }
        } else {
            // Custom path. style is a captured var, so it is read once into a val before the
            // lambda is posted.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                val mainHandler = getMainHandler()
                val notificationStyle = style!!
                mainHandler.post {
                    val remoteViews = buildRemoteViews(notificationStyle, title, content)
                    if (remoteViews != null) {
                        val builder = buildNotification(pushExtras)

                        // The same RemoteViews serves the collapsed and the expanded state, so the
                        // three-line layout appears in both.
                        builder.setContent(remoteViews)
                        builder.setCustomBigContentView(remoteViews)
                        postNotification(builder, pushExtras)
                    }
                }
            } else {
                val remoteViews = buildRemoteViews(style!!, title, content)
                if (remoteViews != null) {
                    val builder = buildNotification(pushExtras)

                    builder.setContent(remoteViews)
                    builder.setCustomBigContentView(remoteViews)
                    postNotification(builder, pushExtras)
                }
            }
        }
    }

    /**
     * Entry point for a received RemoteMessage. A message without a "type" key, or whose type
     * matches no PushChannel key, is dropped without any logging.
     */
    fun startHandleMessage(message: RemoteMessage) {
        val notificationData: Map<String, String> = message.data

        if (notificationData.isNotEmpty() && notificationData.containsKey("type")) {
            val typeValue: String? = notificationData["type"]

            val pushChannel: PushChannel =
                PushChannel.values().firstOrNull { it.key == typeValue } ?: return
            // A non-blank "user_id" must equal the signed-in user's id, or the message is dropped;
            // a missing or blank value lets it through for any user.
            val userId: String? = notificationData["user_id"]

            if (userId != null && userId.isBlank().not()) {
                val currentUser = AccountManager.currentUser()
                //mismatch user
                if (currentUser.userId != userId) {
                    return
                }
            }

            // Messages without an id fall back to the fixed "no_message_id", so such messages
            // share one id in analytics.
            val pushMessageId = message.messageId ?: "no_message_id"

            // Ticket pushes always end here. With no ticket id only a receive event is logged,
            // named by whether any activity is started; otherwise the request is fetched and
            // RequestPushCallback gets the ticket id and the truncated message id. "wo_id"
            // therefore holds null or a blank string.
            if (pushChannel == PushChannel.ZendeskPush) {
                val a2 = StatisticsReporter
                val mid = a2.truncate(pushMessageId, 90)
                val ticketId = notificationData["ticket_id"]
                if (ticketId == null || ticketId.isBlank()) {
                    //ticket_id empty
                    a2.logFirebaseEvent(
                        if (ActivityCounter.startedCount > 0) "app_inside_push_receive" else "push_receive",
                        Bundle().apply {
                            putString("fcmpush_msg_id", mid)
                            putString("wo_id", ticketId)
                            putString("from_user", "none")
                        })
                } else {
                    Support.INSTANCE.provider()
                        ?.requestProvider()
                        ?.getRequest(ticketId, RequestPushCallback(ticketId, mid))
                }
                return
            }

            // Data keys win over the notification payload: a payload title "A" with a data "title"
            // of "B" gives "B". Each field is taken separately, so the title can come from data
            // and the content from the payload.
            var title: String? = null
            var content: String? = null

            val remoteMessageNotification = message.notification
            if (remoteMessageNotification != null) {
                title = remoteMessageNotification.title
                content = remoteMessageNotification.body
            }

            if (notificationData.containsKey("title")) {
                title = notificationData["title"]
            }
            if (notificationData.containsKey("content")) {
                content = notificationData["content"]
            }

            // Only both being null stops here; blank strings pass and are filtered later by
            // showPushNotification or buildRemoteViews.
            if (title == null && content == null) {
                return
            }

            val uniqueId: String = notificationData.get("unique_id") ?: ""

            // Logged before the duplicate check, so a repeated unique id is still counted as
            // received even when nothing is shown.
            StatisticsReporter.logFirebaseEvent(
                "fcmpush_received",
                Bundle().apply {
                    putString(
                        "fcmpush_msg_id",
                        StatisticsReporter.truncate(pushMessageId, 90)
                    )
                    putString("unique_id", uniqueId)
                    putString("title", title?.let { StatisticsReporter.truncate(it, 90) } ?: "")
                    putString(
                        "content",
                        content?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                    )
                    putString(
                        "target_url",
                        notificationData["target_url"]
                            ?.let { StatisticsReporter.truncate(it, 90) } ?: ""
                    )
                    putString(
                        "noti_switch",
                        NotificationUtil.areNotificationsEnabled().toString()
                    )
                })

            // Without a unique id there is no deduplication, and the notification is shown
            // straight from the calling thread; showPushNotification moves to the main thread as
            // needed.
            if (uniqueId.isBlank()) {
                showPushNotification(
                    title,
                    content,
                    pushMessageId,
                    pushChannel,
                    notificationData
                )
            } else {
                // The coroutine runs on the main dispatcher while the database work goes to
                // ExecutorHolder's dispatcher. A null cursor or a failed query leaves
                // alreadyShowed non-true, so the message is shown rather than lost.
                MainScope().launch {
                    // skip messages whose unique id was already stored
                    val alreadyShowed = withContext(ExecutorHolder.dispatcher.coroutineContext) {
                        try {
                            ResellerDatabaseHelper.mDatabase
                                .query(
                                    "push_table",
                                    null,
                                    "p_id=?",
                                    arrayOf(uniqueId),
                                    null,
                                    null,
                                    null
                                )?.use {
                                    it.count > 0
                                }
                        } catch (e: Throwable) {
                            e.printStackTrace()

                            false
                        }
                    }
                    if (alreadyShowed == true) {
                        return@launch
                    }

                    // The id is stored before showing, so a later copy is skipped; a failed insert
                    // is only printed and the notification is still shown.
                    withContext(ExecutorHolder.dispatcher.coroutineContext) {
                        try {
                            ResellerDatabaseHelper.mDatabase
                                .insert("push_table", null, ContentValues().apply {
                                    put("p_id", uniqueId)
                                })
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                    showPushNotification(
                        title,
                        content,
                        pushMessageId,
                        pushChannel,
                        notificationData
                    )
                }
            }
        }
    }

    /**
     * Lays the text out at the size chosen for defaultLine and maps the resulting line count to 1,
     * 2 or 3, with 3 or more capped at 3. The width is 93.5% of the screen minus 16 dp; on a 1080
     * px screen at density 3 that is 1009 − 48 = 961 px. A null text returns defaultLine
     * unchanged.
     */
    fun measureLineCount(contentStr: CharSequence?, defaultLine: Int, needSecondMeasure: Boolean): Int {
        if (contentStr == null) {
            return defaultLine
        }
        val textPaint = TextPaint()
        textPaint.setTextSize(
            DeviceInfo.dpToPx(textSizeForLines(defaultLine)).toFloat()
        )

        val alignment = Layout.Alignment.ALIGN_NORMAL
        val layoutInstance: StaticLayout

        val availableWidth = (DeviceInfo.getScreenWidth() * 0.935f).toInt() - DeviceInfo.dpToPx(
            16.0f
        )
        // Android M and later use StaticLayout.Builder; older versions use the constructor with
        // spacing multiplier 1.0, no extra spacing and padding included.
        layoutInstance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(
                contentStr, 0, contentStr.length, textPaint,
                availableWidth
            ).setAlignment(alignment).build()
        } else {
            StaticLayout(
                contentStr, textPaint, availableWidth, alignment, 1.0f,
                0.0f, true
            )
        }
        val lines = layoutInstance.lineCount
        var newLines = 2
        when (lines) {
            1 -> {
                // If the content of the push notification takes up one line, it is displayed in one line.
                newLines = 1
            }

            2 -> {
                // If the content of the push notification takes up two lines, it should be displayed in two lines.
                newLines = 2
            }

            else -> {
                // If the content of the push is displayed in 3 lines or more, it will be limited to 3 lines.
                newLines = 3
            }
        }
        // The second pass re-lays the text at the size chosen for the first result and returns
        // that count with no third pass. For example, if the three-line size gives 2 lines, the
        // text is measured again at the two-line size, and 3 is returned if it then wraps to three
        // lines.
        if (needSecondMeasure) {
            //measure again
            return measureLineCount(contentStr, newLines, false)
        }
        return newLines
    }

    /**
     * Registration needs both the HasLoginServer preference and a logged-in user. Otherwise both
     * "token set" flags are cleared to false, so the token is treated as unregistered on the next
     * run.
     */
    @SuppressLint("LogConditional")
    fun refreshPushRegistration() {
        if (NotificationPrefs.get<Boolean>(HasLoginServer::class.java) && AccountManager.currentUser().hasLogin) {
            //fetch the token and register it with the server
            try {
                // The token arrives asynchronously, and only a successful fetch reaches
                // SaveFcmTokenTask; an exception thrown while starting the request is swallowed.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    // The token is stored first, so FcmTokenCallback finds it and marks it set.
                    SaveFcmTokenTask(token).run()
                }
            } catch (e: Exception) {
            }
        } else {
            NotificationPrefs[FcmTokenHasSet::class.java] = false
            NotificationPrefs[ZendeskFcmTokenHasSet::class.java] = false
        }
    }

    /**
     * The request is enqueued asynchronously, and FcmTokenCallback receives the same token to
     * handle the server's response.
     */
    internal fun registerFcmToken(token: String) {
        val data = PushRegisterFcmTokenRequest(token)
        val apiService = ApiClient.Main[PushTokenApi::class]
        apiService.registerFcmToken(data).enqueue(FcmTokenCallback(token))
    }
}
