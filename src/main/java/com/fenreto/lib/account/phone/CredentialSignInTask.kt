package com.fenreto.lib.account.phone

import account.auth.TaskCallbackListener
import com.google.firebase.auth.FirebaseAuth
import credentials.Activity
import credentials.Credential
import java.util.Objects
import tasks.Task

class CredentialSignInTask(
        private val activity: Activity,
        private val options: Credential,
        private val callback: (Task<Any>) -> Unit
) :
        () -> Unit {
    override fun invoke() {
        // Throws a NullPointerException before any Firebase call if options is null.
        Objects.requireNonNull(options, "null reference")
        // Uses the auth instance of the activity's Firebase app, not the default app.
        FirebaseAuth.getInstance(activity.getFirebaseApp())
                .h(activity, options).addCompleteListener(TaskCallbackListener(callback, 3))
    }
}
