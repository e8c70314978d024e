/*
 * Delivers the given throwable to the callback, wrapped as AuthResult.ErrorUnknown.
 */
package account.auth

class PostError(
    private val callback: Function1<AuthResult, Unit>,
    private val error: Throwable
) : Function0<Unit> {
    override fun invoke() {
        callback(AuthResult.ErrorUnknown(error))
    }
}
