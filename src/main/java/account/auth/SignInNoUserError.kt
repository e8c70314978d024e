/*
 * Reports ErrorInternalWithoutUser to the callback, with a message saying sign-in succeeded but
 * currentUser is null.
 */
package account.auth

class SignInNoUserError(
    private val callback: Function1<AuthResult, Unit>
) : Function0<Unit> {
    override fun invoke() {
        callback(
            AuthResult.ErrorInternalWithoutUser(
                Throwable("signInWithFirebaseCustomToken signIn success but currentUser is null")
            )
        )
    }
}
