/*
 * A Runnable that calls PushUtil.refreshPushRegistration when run, posted when a new token
 * arrives.
 */
package com.fenreto.feature.push

internal class TokenRefreshTask : Runnable {
    override fun run() {
        PushUtil.refreshPushRegistration()
    }
}
