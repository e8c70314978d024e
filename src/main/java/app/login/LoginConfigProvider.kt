/*
 * Reads the login page config from a remote config JSON string and defines the result type that
 * the WhatsApp custom token request fills in.
 */
package app.login

import base.BaseAction
import app.login.policy.LoginPageConfig
import com.fenreto.feature.login.data.LoginRemoteExpression
import com.fenreto.feature.login.data.LoginRemoteExpressionJsonAdapter
import com.fenreto.feature.login.network.response_data.WhatsappLoginCustomTokenExpression
import faq.config.RemoteConfigHelper
import com.squareup.moshi.Moshi
import phoneinfo.ResultStatus

class LoginConfigProvider : BaseAction() {


    /**
     * Any parse failure becomes null, and LoginPageConfig.fromRemote then builds the config from
     * that null.
     */
    fun loadLoginConfig(): LoginPageConfig? {
        val remoteConfigValue: String = RemoteConfigHelper
            .getString(RemoteConfigHelper.StringConfigKey.LoginConfig)

        val remoteExpression = try {
            // A new Moshi instance is built on each call.
            val moshi = Moshi.Builder().build()
            val remoteExpression: LoginRemoteExpression? =
                LoginRemoteExpressionJsonAdapter(moshi).fromJson(remoteConfigValue)
            remoteExpression
        } catch (e: Throwable) {
            null
        }

        return LoginPageConfig.fromRemote(remoteExpression)
    }


    /**
     * A fresh instance reads as Ok with no token; the request function overwrites only the fields
     * each outcome needs.
     */
    data class GetWhatsappLoginCustomTokenResult(
        var cstomToken: WhatsappLoginCustomTokenExpression? = null,

        // get error code/message
        var errorCode: ResultStatus = ResultStatus.Ok,
        var errorMessage: String = "",

        // statistic event
        var eventErrorCode: Int = 0,
        var eventErrorReason: String = "",

        // debug
        var requestUrl: String = "",
    )
}
