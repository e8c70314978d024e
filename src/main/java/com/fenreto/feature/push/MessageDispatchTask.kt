package com.fenreto.feature.push

import ka.RemoteMessage

/**
 * Posted to the main handler so a received message reaches PushUtil there.
 */
internal class MessageDispatchTask(private val message: RemoteMessage) : Runnable {
    override fun run() {
        PushUtil.onMessageReceived(message)
    }
}
