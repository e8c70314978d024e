/*
 * Turns a finished sign-in Task into one VerifyResult and passes it to the handler's
 * postLoginResult. A successful task counts as Ok only if AccountManager's current user has logged
 * in. A failed task's exception is sorted by type into a specific error. LoginCallbackTask then
 * delivers the result and clears the verifier state.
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
import com.fenreto.lib.account.phone.PhoneImp
import app.phone.auth.PhoneAuthHandler.LoginCallback

/**
 * 在手机短信验证成功(收到短信或自动验证)后,进行页面登录
 */
internal class LoginResultListener(private val handler: PhoneAuthHandler, private val callback: LoginCallback) :
    ((Task<*>) -> Unit) {
    override fun invoke(authTask: Task<*>) {
        // Task success alone is not enough; the current account must also report hasLogin before
        // Ok is posted.
        if (authTask.isSuccessful) {
            val user = AccountManager.instance.currentUser()
            if (user.hasLogin) {
                PhoneImp.log("loginPhone success")
                handler.postLoginResult(callback, VerifyResult.Ok)
            } else {
                PhoneImp.log("loginPhone success but currentUser is null")
                // Success with no logged-in user is reported as an error, so callers never see Ok
                // without an account.
                handler.postLoginResult(callback, VerifyResult.ErrorInternalWithoutUser(
                    Throwable("loginPhone success but currentUser is null")
                ))

            }
        } else {
            PhoneImp.log("loginPhone error ${authTask.exception}")
            // A failed Task with no exception is given a plain FirebaseException, which no
            // subclass branch matches, so it ends as ErrorUnknown.
            val e = authTask.exception ?: FirebaseException("firebase unknown error")
            // The first matching branch wins. There is no user-collision branch here, so that type
            // falls to ErrorUnknown.
            val result = when (e) {
                is FirebaseApiNotAvailableException -> {
                    //设备不支持 google services
                    VerifyResult.ErrorNoService(e)
                }

                is FirebaseAuthInvalidUserException -> {
                    //用户被删除或禁用
                    VerifyResult.ErrorInvalidUser(e)
                }

                is FirebaseAuthInvalidCredentialsException -> {
                    //凭据错误(错误的验证码或格式不对)
                    VerifyResult.ErrorInvalidCredential(e)
                }

                is FirebaseNetworkException -> {
                    VerifyResult.ErrorNetwork(e)
                }

                is FirebaseTooManyRequestsException -> {
                    // Too-many-requests is kept apart from other failures so callers can tell rate
                    // limits from unknown errors.
                    VerifyResult.ErrorTooManyRequest(e)
                }


                else -> {
                    VerifyResult.ErrorUnknown(e)
                }
            }
            // Every failure goes through this single postLoginResult call, so the callback is
            // notified once.
            handler.postLoginResult(callback, result)
        }
    }
}
