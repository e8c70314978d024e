package app.phone.auth

import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.phone.PhoneImp
import app.phone.auth.PhoneAuthHandler.LoginCallback

/**
 * 在手机短信验证成功(收到短信或自动验证)后,进行页面登录
 */
internal class LoginResultListener(private val handler: PhoneAuthHandler, private val callback: LoginCallback) :
    ((w6.i_2<*>) -> Unit) {
    /**
     * Maps the finished provider request to exactly one VerifyResult, posted through the handler.
     */
    override fun invoke(authTask: w6.i_2<*>) {
        if (authTask.m()) {
            // Success also requires the account manager to report a logged-in user, otherwise
            // ErrorInternalWithoutUser is posted.
            val user = AccountManager.instance.currentUser()
            if (user.isLoggedIn) {
                PhoneImp.log("loginPhone success")
                handler.postLoginResult(callback, VerifyResult.Ok)
            } else {
                PhoneImp.log("loginPhone success but currentUser is null")
                handler.postLoginResult(callback, VerifyResult.ErrorInternalWithoutUser(
                    Throwable("loginPhone success but currentUser is null")
                ))

            }
        } else {
            PhoneImp.log("loginPhone error ${authTask.h()}")
            // A failed task with no exception gets a generic one, so the mapping still produces a
            // result.
            val e = authTask.h() ?: v8.e_2("firebase unknown error")
            // The first matching branch wins. There is no b9.m_2 branch here, so that type falls
            // to ErrorUnknown.
            val result = when (e) {
                is v8.b_2 -> {
                    //设备不支持 google services
                    VerifyResult.ErrorNoService(e)
                }

                is b9.j_2 -> {
                    //用户被删除或禁用
                    VerifyResult.ErrorInvalidUser(e)
                }

                is b9.i_2 -> {
                    //凭据错误(错误的验证码或格式不对)
                    VerifyResult.ErrorInvalidCredential(e)
                }

                is v8.f_2 -> {
                    VerifyResult.ErrorNetwork(e)
                }

                is v8.h_2 -> {
                    VerifyResult.ErrorTooManyRequest(e)
                }


                else -> {
                    VerifyResult.ErrorUnknown(e)
                }
            }
            handler.postLoginResult(callback, result)
        }
    }
}
