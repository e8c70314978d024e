/*
 * A Runnable that passes one received push message to PushUtil.startHandleMessage when run.
 */
package com.fenreto.feature.push

import com.google.firebase.messaging.RemoteMessage

internal class MessageDispatchTask(private val message: RemoteMessage) : Runnable {
    override fun run() {
        PushUtil.startHandleMessage(message)
    }
}
