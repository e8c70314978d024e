package account.auth

import app.core.DispatchAdapter
import com.fenreto.lib.account.AccountManager

class RefreshAccount(
    private val callback: Function2<Boolean, Throwable?, Unit>?
) : Function0<Unit> {
    override fun invoke() {
        // The callback is queued even while a refresh runs, and RefreshFinish answers it then.
        callback?.let { AccountManager.pendingCallbacks.add(it) }
        // Only one refresh runs at a time. Later calls just add their callback.
        if (!AccountManager.loggingOut) {
            AccountManager.run {
                AccountManager.loggingOut = true
                log("Refresh account  start")
                try {
                    val user = auth.f?.also { it.Z0().b(DispatchAdapter.KIND_11) }
                    // Only the no-user and exception paths finish here. Otherwise loggingOut stays
                    // true until RefreshFinish runs.
                    if (user == null) {
                        val error = Throwable("Not login")
                        AppExecutors.runOnMain(RefreshFinish(false, error))
                    }
                } catch (e: Throwable) {
                    log("Refresh account  error $e")
                    AppExecutors.runOnMain(RefreshFinish(false, e))
                }
            }
        }
    }
}
