/*
 * Runs as a plain no-argument function so the sign-in result can be queued and delivered later to
 * whoever registered for key.
 */
package com.fenreto.lib.account.google

import app.auth.google.GoogleSignInResult

/**
 * Hands the result to the callback stored under key, once: the entry is removed first.
 */
class ResultDispatchTask(
    private val key: String,
    private val result: GoogleSignInResult
) : () -> Unit {
    override fun invoke() {
        // Removal yields null for a key already served or never registered, so repeated runs
        // deliver nothing.
        GoogleImp.pendingCallbacks.remove(key)?.invoke(result)
    }
}
