package com.fenreto.lib.account.phone

import auth.AuthEntry
import account.auth.TaskCallbackListener
import credentials.Credential
import tasks.Task
import util.ActivityStateUtil

/**
 * Packaged as a () -> Unit so it can be posted and run later; the callback gets the completed
 * task.
 */
class ProviderRequestTask(
        private val credential: Credential,
        private val callback: (Task<Any>) -> Unit
) :
        () -> Unit {
    override fun invoke() {
        ActivityStateUtil.authFor(AuthEntry).a(credential)
                .addCompleteListener(TaskCallbackListener(callback, 4))
    }
}
