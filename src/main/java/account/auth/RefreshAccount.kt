/*
 * Reloads the current user and reports the outcome to every caller waiting on the refresh. Each
 * callback is queued in pendingCallbacks, and only a call made while loggingOut is false starts a
 * reload; later calls just wait. RefreshFinish clears the flag and drains the queue. An
 * invalid-user failure with no current user also triggers a logout.
 */
package account.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.fenreto.lib.account.AccountManager

class RefreshAccount(
    private val callback: Function2<Boolean, Throwable?, Unit>?
) : Function0<Unit> {
    override fun invoke() {
        // The callback is queued before the flag check, so overlapping calls share the result of
        // one reload.
        callback?.let { AccountManager.pendingCallbacks.add(it) }
        if (!AccountManager.loggingOut) {
            AccountManager.run {
                AccountManager.loggingOut = true
                log("Refresh account  start")
                try {
                    val user = auth.currentUser?.also { it.reload().addOnCompleteListener(::onRefreshComplete) }
                    if (user == null) {
                        val error = Throwable("Not login")
                        // With no user, no reload listener will run, so the finish is posted
                        // directly to release the waiting callbacks.
                        AppExecutors.runOnMain(RefreshFinish(false, error))
                    }
                } catch (e: Throwable) {
                    log("Refresh account  error $e")
                    AppExecutors.runOnMain(RefreshFinish(false, e))
                }
            }
        }
    }

    /**
     * The result is logged and posted to the main thread before the logout check. Only an
     * invalid-user failure with no current user leads to logout.
     */
    private fun onRefreshComplete(task: Task<Void>) {
        AccountManager.log("Refresh account " + task.isSuccessful + "  " + task.exception)
        AppExecutors.runOnMain(RefreshFinish(task.isSuccessful, task.exception))
        try {
            if (task.exception is FirebaseAuthInvalidUserException && AccountManager.auth.currentUser == null) {
                AccountManager.log("Refresh account error " + task.exception)
                AccountManager.logout(AccountManager.LogoutReason.InvalidState, SyncResult.ErrorUnknown(task.exception ?: Throwable("refresh account error")))
            }
        } catch (ignored: Throwable) {
        }
    }
}
