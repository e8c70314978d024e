// Stand-in for the Google Sign-In client (com.google.android.gms:play-services-auth, which needs Google Play
// services on the device). The sign-in intent is answered by whoever handles its action; the account comes
// back in the result's extras ("id", "email", "displayName"), and when an ID token was requested it is an
// unsigned JWT made from them for that server client id.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    internal var requestedClientId: String? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /** Fails with status 12501 (cancelled) when the result carries no account. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra("id")
        if (id.isNullOrEmpty()) return Tasks.forException(ApiException(Status(12501, "Sign in cancelled")))
        // The email comes from the result extras even when requestEmail was not called. Google's
        // client gives a null email then.
        val email = data.getStringExtra("email")
        val name = data.getStringExtra("displayName")
        val idToken = requestedClientId?.let { aud ->
            val claims = JSONObject().put("iss", "accounts.google.com").put("aud", aud).put("sub", id).put("email", email).put("name", name)
            fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + "."
        }
        return Tasks.forResult(GoogleSignInAccount(id, idToken, email, name))
    }
}

class GoogleSignInOptions private constructor(val serverClientId: String?, val emailRequested: Boolean) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var email = options.emailRequested

        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun requestEmail() = apply { email = true }
        fun build() = GoogleSignInOptions(serverClientId, email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() {
            // The last client whose signInIntent was read sets the token audience for every later
            // result. Google's client keeps no such process-wide state.
            GoogleSignIn.requestedClientId = options.serverClientId
            return Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.packageName)
                .putExtra("serverClientId", options.serverClientId).putExtra("requestEmail", options.emailRequested)
        }

    /**
     * Does nothing and succeeds at once. Google's client also forgets the signed-in account.
     */
    fun signOut(): Task<Void> = Tasks.forResult(null)
}

class GoogleSignInAccount internal constructor(val id: String?, val idToken: String?, val email: String?, val displayName: String?)
