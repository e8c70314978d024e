/*
 * Turns a finished link Task into one LoginResult and hands it to the handler's postResult. A
 * successful task counts as Ok only if AccountManager's current user has logged in. A failed
 * task's exception is sorted by type into a specific error. Unlike the login listener, this one
 * also maps a user-collision failure, to ErrorLinkedOther.
 */
package app.phone.auth

import com.fenreto.lib.account.AccountManager
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.fenreto.lib.account.phone.PhoneImp
import app.phone.auth.PhoneAuthHandler.LinkCallback

internal class LinkResultListener(private val handler: PhoneAuthHandler, private val callback: LinkCallback) :
    ((Task<*>) -> Unit) {
    override fun invoke(authTask: Task<*>) {
        // Task success alone is not trusted: the account state is checked too, and an unlogged
        // user yields ErrorInternalWithoutUser.
        if (authTask.isSuccessful) {
            val user = AccountManager.instance.currentUser()
            if (user.hasLogin) {
                PhoneImp.log("linkWithPhone success")
                handler.postResult(callback, LoginResult.Ok)
            } else {
                PhoneImp.log("linkWithPhone success but currentUser is null")
                handler.postResult(callback, LoginResult.ErrorInternalWithoutUser(
                    Throwable("linkWithPhone success but currentUser is null")
                ))

            }
        } else {
            PhoneImp.log("linkWithPhone error ${authTask.exception}")
            // A failed Task with no exception gets a plain FirebaseException, which matches none
            // of the subclass branches below and so ends as ErrorUnknown.
            val e = authTask.exception ?: FirebaseException("firebase unknown error")
            // The first matching branch is taken; for example a FirebaseNetworkException becomes
            // ErrorNetwork, and any type not listed falls to ErrorUnknown.
            val result = when (e) {
                is FirebaseApiNotAvailableException -> {
                    //设备不支持 google services
                    LoginResult.ErrorNoService(e)
                }

                is FirebaseAuthInvalidUserException -> {
                    //用户被删除或禁用
                    LoginResult.ErrorInvalidUser(e)
                }

                is FirebaseAuthInvalidCredentialsException -> {
                    //凭据错误(错误的验证码或格式不对)
                    LoginResult.ErrorInvalidCredential(e)
                }

                is FirebaseNetworkException -> {
                    LoginResult.ErrorNetwork(e)
                }

                is FirebaseTooManyRequestsException -> {
                    LoginResult.ErrorTooManyRequest(e)
                }
                is FirebaseAuthUserCollisionException -> {
                    // Only the link path has this branch; the login listener sends the same
                    // exception type to ErrorUnknown.
                    LoginResult.ErrorLinkedOther(e)
                }
                else -> {
                    LoginResult.ErrorUnknown(e)
                }
            }
            // Every failure path ends in this single postResult call, so each task reports once.
            handler.postResult(callback, result)
        }
    }
}
