/*
 * Supplies the Google part of the account layer. isInitializing reads the OAuth client id into
 * googleAuthId, which stays null until then, and logOut signs the Google client out. The companion
 * holds the shared state, so every instance sees the same id and the same pending callbacks.
 */
package com.fenreto.lib.account.google

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import app.auth.google.GoogleSignInResult
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.IAccountInitCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import login.R
import java.util.concurrent.ConcurrentHashMap

/**
 * Google sign-in provider: holds the OAuth client id and the callbacks waiting for
 * GoogleLoginActivity, and signs the Google client out for the "google" login type.
 */
class GoogleImp : IAccountInitCallback {

    companion object {

        const val LOGIN_TYPE = "google"

        var googleAuthId: String? = null

        /**
         * Keyed by the key_key extra GoogleLoginTask gives GoogleLoginActivity; ResultDispatchTask
         * removes the entry when it answers.
         */
        val pendingCallbacks: MutableMap<String, (GoogleSignInResult) -> Unit> = ConcurrentHashMap()

        @SuppressLint("LogConditional")
        fun log(msg: String) {
            if (AccountManager.debugEnabled) {
                Log.i("AccountManager", msg)
            }
        }
    }

    override fun isInitializing(application: Application) {
        // Read from the default_web_client_id string resource each time initialization runs.
        googleAuthId = application.getString(R.string.default_web_client_id)
    }

    override fun logOut(
        application: Application,
        userId: String,
        callback: (Pair<Boolean, Throwable?>?) -> Unit
    ) {
        // Only the google login type is answered, once the Google client has signed out.
        if (LOGIN_TYPE == userId) {
            // The callback receives the task's success flag and its exception, which is null when
            // the sign-out succeeded.
            GoogleSignIn.getClient(application, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
                .addOnCompleteListener { callback(Pair(it.isSuccessful, it.exception)) }
        }
    }
}
