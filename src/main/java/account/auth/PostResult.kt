/*
 * Delivers an already prepared AuthResult to the callback when invoked.
 */
package account.auth

class PostResult(
    private val callback: Function1<AuthResult, Unit>,
    private val result: AuthResult
) : Function0<Unit> {
    override fun invoke() {
        callback(result)
    }
}
