// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not on Maven Central): a
// push service with no server. The device token is made once per process; topic subscriptions are kept in
// memory; a push is delivered by handing a RemoteMessage to the app's FirebaseMessagingService.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val deviceToken = UUID.randomUUID().toString().replace("-", "")
    val topics: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    /**
     * The task is complete at once with the process's token; the real token task can finish later.
     */
    val token: Task<String> get() = Tasks.forResult(deviceToken)

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage private constructor(val data: Map<String, String>, val messageId: String?, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)

    /**
     * The recipient is ignored here; the real builder keeps it as the message's destination.
     */
    class Builder(@Suppress("UNUSED_PARAMETER") to: String) {
        private val data = LinkedHashMap<String, String>()
        private var messageId: String? = null
        private var notification: Notification? = null

        fun addData(key: String, value: String) = apply { data[key] = value }
        fun setData(data: Map<String, String>) = apply { this.data.clear(); this.data.putAll(data) }
        fun setMessageId(messageId: String) = apply { this.messageId = messageId }
        fun setNotification(title: String?, body: String?) = apply { notification = Notification(title, body) }
        fun build() = RemoteMessage(LinkedHashMap(data), messageId, notification)
    }
}
