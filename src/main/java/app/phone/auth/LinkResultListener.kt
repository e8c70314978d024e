package app.phone.auth

import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.phone.PhoneImp
import app.phone.auth.PhoneAuthHandler.LinkCallback

/**
 * Maps the finished link request to exactly one LoginResult, posted through the handler.
 */
internal class LinkResultListener(private val handler: PhoneAuthHandler, private val callback: LinkCallback) :
    ((w6.i_2<*>) -> Unit) {
    override fun invoke(authTask: w6.i_2<*>) {
        if (authTask.m()) {
            // A successful task is not enough. The account manager must also report a logged-in
            // user, otherwise ErrorInternalWithoutUser is posted.
            val user = AccountManager.instance.currentUser()
            if (user.isLoggedIn) {
                PhoneImp.log("linkWithPhone success")
                handler.postResult(callback, LoginResult.Ok)
            } else {
                PhoneImp.log("linkWithPhone success but currentUser is null")
                handler.postResult(callback, LoginResult.ErrorInternalWithoutUser(
                    Throwable("linkWithPhone success but currentUser is null")
                ))

            }
        } else {
            PhoneImp.log("linkWithPhone error ${authTask.h()}")
            // A failed task with no exception gets a generic one, so the mapping below still
            // yields a result.
            val e = authTask.h() ?: v8.e_2("firebase unknown error")
            // The first matching branch wins and unmatched types become ErrorUnknown. Only this
            // listener maps to ErrorLinkedOther.
            val result = when (e) {
                is v8.b_2 -> {
                    //设备不支持 google services
                    LoginResult.ErrorNoService(e)
                }

                is b9.j_2 -> {
                    //用户被删除或禁用
                    LoginResult.ErrorInvalidUser(e)
                }

                is b9.i_2 -> {
                    //凭据错误(错误的验证码或格式不对)
                    LoginResult.ErrorInvalidCredential(e)
                }

                is v8.f_2 -> {
                    LoginResult.ErrorNetwork(e)
                }

                is v8.h_2 -> {
                    LoginResult.ErrorTooManyRequest(e)
                }
                is b9.m_2 -> {
                    LoginResult.ErrorLinkedOther(e)
                }
                else -> {
                    LoginResult.ErrorUnknown(e)
                }
            }
            handler.postResult(callback, result)
        }
    }
}
