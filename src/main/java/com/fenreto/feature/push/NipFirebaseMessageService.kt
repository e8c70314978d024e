/*
 * Receives Firebase messaging callbacks and makes sure PushUtil handles them on the main thread:
 * off the main looper it posts a task to the main handler, otherwise it calls PushUtil directly. A
 * new token triggers a registration refresh and does not pass the token value along.
 */
package com.fenreto.feature.push

import android.os.Looper
import app.solraren.getMainHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NipFirebaseMessageService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(MessageDispatchTask(remoteMessage))
        } else {
            PushUtil.startHandleMessage(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(TokenRefreshTask())
        } else {
            PushUtil.refreshPushRegistration()
        }
    }
}
