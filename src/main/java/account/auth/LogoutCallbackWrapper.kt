/*
 * Receives a provider's logout result and schedules LogoutFinish with that result and the
 * login-type tag.
 */
package account.auth

class LogoutCallbackWrapper(
    private val callback: Function1<SyncResult, Unit>?,
    private val tag: String
) : Function1<Pair<Boolean, Throwable?>?, Unit> {
    override fun invoke(result: Pair<Boolean, Throwable?>?) {
        AppExecutors.runOnMain(LogoutFinish(result, callback, tag))
    }
}
