/*
 * Singleton that wraps Firebase auth to expose the current user as an AccountInfo, check phone
 * sign-in, request ID tokens and handle logout. Most work is posted to AppExecutors: listener
 * dispatch, logout and reporting go to main, and token fetches go to the common executor. On
 * creation it registers with LoginEvent, so each login posts ListenerFlush to main and stores the
 * login type. That store only happens once preferences has been set.
 */
package com.fenreto.lib.account

import account.auth.AccountInfo
import account.auth.AppExecutors
import account.auth.AwaitIdToken
import account.auth.ListenerDispatch
import account.auth.ListenerFlush
import account.auth.Logout
import account.auth.ReportTokenResult
import account.auth.SyncResult
import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

object AccountManager {

    enum class LogoutReason {
        Manual,
        InvalidState
    }

    interface LogoutListener {
        fun onLogout(reason: LogoutReason)
        fun onLogoutFinished()
    }

    interface LoginListener {
        fun onLogin(loginType: String)
    }

    /**
     * Lets Java callers read AccountManager.instance as a static field that points at the object
     * itself.
     */
    @JvmField
    val instance: AccountManager = this

    var initialized = false
    var preferences: SharedPreferences? = null
    var loginCallback: ((id: String, userInfo: Bundle) -> Unit)? = null
    var application: Application? = null

    var debugEnabled = false
    var loggingOut = false
    val logoutListeners = mutableListOf<LogoutListener>()
    val loginListeners = mutableListOf<LoginListener>()

    /**
     * Firebase.auth is resolved on the first read of auth, not when the object is created.
     */
    private val firebaseAuth = lazy { Firebase.auth }

    val auth: FirebaseAuth get() = firebaseAuth.value

    val pendingCallbacks = mutableListOf<(Boolean, Throwable?) -> Unit>()

    init {
        LoginEvent.LOGIN_EVENT.setLoginListener {
            AppExecutors.runOnMain(ListenerFlush)
            try {
                // Failures while writing the login type are swallowed, so this listener does not
                // throw back into dispatchLogin.
                preferences?.edit()?.putString("login_type", it)?.apply()
            } catch (e: Throwable) {
            }
        }
    }

    fun sendEvent(eventName: String, duration: Long, traceId: String, eventType: String) {
        AppExecutors.runOnMain(ReportTokenResult(eventName, traceId, duration, eventType))
    }

    fun hasPhoneProvider(): Boolean {
        return try {
            // Only a phone provider with a non-blank number counts, and no current user gives
            // false. Any exception makes this return true.
            auth.currentUser?.providerData?.any {
                it.providerId == "phone" && !it.phoneNumber.isNullOrBlank()
            } ?: false
        } catch (e: Throwable) {
            true
        }
    }

    fun logout(
        reason: LogoutReason,
        failResult: SyncResult? = null,
        callback: ((SyncResult) -> Unit)? = null
    ) {
        // Logout succeeds only when Firebase already has no current user, because this method does
        // not sign out itself. On success the callback gets Ok before ListenerDispatch is posted.
        // Otherwise the callback gets failResult, or an internal error saying the current user is
        // still set.
        if (auth.currentUser == null) {
            log("logout success , reason =$reason")
            callback?.invoke(SyncResult.Ok)
            AppExecutors.runOnMain(ListenerDispatch(reason))
        } else {
            log("logout fail , reason =$reason , current is not null")
            callback?.invoke(failResult ?: SyncResult.ErrorInternalWithUser(Throwable("current is not null")))
        }
    }

    fun requestIdToken(forceRefresh: Boolean, callback: (String, String) -> Unit) {
        fetchIdToken(forceRefresh = forceRefresh, callback = callback)
    }

    /**
     * Fetch IdToken
     *
     * @param callback (newToken,oldToken)
     */
    private fun fetchIdToken(
        forceRefresh: Boolean = false,
        startTime: Long = System.currentTimeMillis(),
        callback: (newToken: String, oldToken: String) -> Unit,
    ) {
        log("Fetch IdToken start")
        AppExecutors.runOnCommon(AwaitIdToken(startTime, callback, forceRefresh))
    }


    /**
     * A missing user, or an exception while reading any field, yields a default AccountInfo. Null
     * profile fields become empty strings.
     */
    fun currentUser(): AccountInfo {
        val user = auth.currentUser
        val uid: String
        val displayName: String
        val photoUri: String
        val email: String
        val phoneNumber: String
        val providerId: String
        try {
            if (user != null) {
                providerId = user.providerId
                uid = user.uid
                displayName = user.displayName ?: ""
                photoUri = user.photoUrl?.toString() ?: ""
                email = user.email ?: ""
                phoneNumber = user.phoneNumber ?: ""
            } else {
                return AccountInfo()
            }
            return AccountInfo(
                true,
                providerId,
                uid,
                displayName,
                photoUri,
                email,
                phoneNumber
            )
        } catch (e: Throwable) {
            return AccountInfo()
        }
    }


    fun signOut() {
        // Posts Logout with a null argument to the main thread; nothing is done here
        // synchronously.
        AppExecutors.runOnMain(Logout(null))
    }


    @SuppressLint("LogConditional")
    fun log(info: String) {
        // Logs at info level only when debugEnabled is true.
        if (debugEnabled) {
            Log.i("AccountManager", info)
        }
    }
}
