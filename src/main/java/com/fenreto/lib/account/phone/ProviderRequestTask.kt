/*
 * Deferred action that signs in on the default FirebaseAuth instance with the given credential and
 * passes the completed Task to the callback through TaskCallbackListener.
 */
package com.fenreto.lib.account.phone

import account.auth.TaskCallbackListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth

class ProviderRequestTask(
        private val credential: AuthCredential,
        private val callback: (Task<*>) -> Unit
) :
        () -> Unit {
    override fun invoke() {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(TaskCallbackListener(callback, 4))
    }
}
