/*
 * Runs one Google sign-in and hands its outcome back by key. onCreate builds options that request
 * an ID token for the passed client id and the email, then starts Google's sign-in screen.
 * onActivityResult turns the returned intent into an account or an error. finishWith posts a
 * ResultDispatchTask for the stored key on the main thread, then closes without animation.
 */
package com.fenreto.lib.account.google

import account.auth.TaskCallbackListener
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.auth.google.GoogleSignInResult
import app.auth.google.MainThreadRunner
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task

/**
 * Opened by GoogleLoginTask: runs the Google sign-in for the OAuth id in key_oauth_id and answers
 * the callback stored under key_key with the account, then closes.
 */
class GoogleLoginActivity : Activity() {

    companion object {
        // The sign-in result returns with this request code.
        const val requestCode = 1001
    }

    private var key = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the recreation check, so a recreated activity still knows which callback to
        // answer.
        key = intent.getStringExtra("key_key") ?: ""
        // A recreated activity is already waiting for its result.
        if (savedInstanceState != null) return
        try {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(intent.getStringExtra("key_oauth_id") ?: "")
                .requestEmail()
                .build()
            val client = GoogleSignIn.getClient(this, options)
            GoogleImp.log("start GoogleSignInOptions")
            startActivityForResult(client.signInIntent, requestCode)
        } catch (th: Throwable) {
            // Any failure while building the client or launching sign-in is reported as an error
            // result, so the waiting caller still hears back.
            GoogleImp.log("start GoogleSignIn error $th")
            finishWith(GoogleSignInResult.ErrorGoogle(th))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != GoogleLoginActivity.requestCode) return
        // A failed task gives a null account, and the nullable cast also lets a successful task
        // with a null result fall through to the error branch.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(
            TaskCallbackListener({ task: Task<*> ->
                val account = if (task.isSuccessful) task.result as GoogleSignInAccount? else null
                GoogleImp.log("GoogleSignIn result ${task.isSuccessful} ${task.exception}")
                // A null account becomes ErrorGoogle with the task's exception, or with a new
                // Throwable when the task has none.
                finishWith(
                    if (account != null) GoogleSignInResult.OKWithGoogleAccount(account)
                    else GoogleSignInResult.ErrorGoogle(task.exception ?: Throwable("google account is null"))
                )
            }, 2)
        )
    }

    private fun finishWith(result: GoogleSignInResult) {
        MainThreadRunner.runOnMainThread(ResultDispatchTask(key, result))
        finish()
        // Zero for both animations makes the activity close without a transition.
        overridePendingTransition(0, 0)
    }
}
