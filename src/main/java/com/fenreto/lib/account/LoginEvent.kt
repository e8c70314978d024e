/*
 * Single-value enum that holds one replaceable login listener in an AtomicReference. dispatchLogin
 * returns null when no listener is set, and otherwise returns the listener's Unit result.
 */
package com.fenreto.lib.account

import java.util.concurrent.atomic.AtomicReference

enum class LoginEvent {
    LOGIN_EVENT;

    private val listener = AtomicReference<((String) -> Unit)?>(null)

    fun setLoginListener(listener: ((String) -> Unit)?) {
        this.listener.set(listener)
    }

    fun dispatchLogin(loginType: String): Unit? {
        val listener = listener.get() ?: return null
        return listener(loginType)
    }
}
