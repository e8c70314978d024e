/*
 * Deferred action: calling it links the stored AuthCredential to the stored FirebaseUser and hands
 * the completed Task to the callback through a TaskCallbackListener.
 */
package com.fenreto.lib.account.phone

import account.auth.TaskCallbackListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseUser
import java.util.Objects

class CredentialSignInTask(
        private val activity: FirebaseUser,
        private val options: AuthCredential,
        private val callback: (Task<*>) -> Unit
) :
        () -> Unit {
    override fun invoke() {
        // Throws NullPointerException before any Firebase call when a Java caller passes a null
        // credential.
        Objects.requireNonNull(options, "null reference")
        // Links the credential to the given signed-in user.
        activity.linkWithCredential(options).addOnCompleteListener(TaskCallbackListener(callback, 3))
    }
}
