package app.login.policy

import com.fenreto.feature.login.data.LoginRemoteExpression

// contactUsText and the phoneLoginYes/No/Ok/VerSendSuccess texts are accepted but not kept
class LoginPageConfig(
    val code: String,
    val name: String,
    val subtitle: String,
    val level: Int,
    val url: String,
    val icon: String,
    contactUsText: String,
    val logo: String,
    val policies: ArrayList<PolicyText>,
    val header: String,
    val footer: String,
    val title: String,
    val hint: String,
    val tip: String,
    val extra: String,
    val note: String,
    val remark: String,
    val phoneLoginNumError4: String,
    val phoneLoginVerHint: String,
    val phoneLoginVerSend1: String,
    val phoneLoginVerSend2: String,
    val phoneLoginVerSend3: String,
    val phoneLoginVerError: String,
    phoneLoginYes: String,
    phoneLoginNo: String,
    phoneLoginOk: String,
    phoneLoginVerSendSuccess: String,
    val reminder: String,
    val caption: String,
    val summary: String,
    val detail: String,
    val extraOne: String,
    val extraTwo: String,
    val googleLoginError: String
) {
    companion object {
        /**
         * A null remote gives null. Each missing string becomes "", and a missing
         * midImageAbTestNew becomes 0.
         */
        fun fromRemote(remote: LoginRemoteExpression?): LoginPageConfig? {
            return remote?.let { remote0 ->
                val policies = arrayListOf<PolicyText>().apply {
                    // A null array gives no policies; null elements and entries with null or blank
                    // text are skipped.
                    remote0.policyArray?.forEach {
                        PolicyText.create(it?.text, it?.targetUrl)?.let { policy -> add(policy) }
                    }
                }
                // Arguments are positional, and nearly all are String, so reordering either list
                // shifts values without a compile error. For example, bgColor fills code, topImage
                // fills name, midImageAbTestNew fills level, loginText fills url, toastText fills
                // logo, and phoneBindTitle fills header. contactUsText is passed but not kept.
                LoginPageConfig(
                    remote0.bgColor ?: "",
                    remote0.topImage ?: "",
                    remote0.midImageNew ?: "",
                    remote0.midImageAbTestNew ?: 0,
                    remote0.loginText ?: "",
                    remote0.loginTextPhone ?: "",
                    remote0.contactUsText ?: "",
                    remote0.toastText ?: "",
                    policies,
                    remote0.phoneBindTitle ?: "",
                    remote0.phoneBindDesc ?: "",
                    remote0.phoneLoginTitle ?: "",
                    remote0.phoneLoginNumHint ?: "",
                    remote0.phoneLoginNumChange ?: "",
                    remote0.phoneLoginNumError1 ?: "",
                    remote0.phoneLoginNumError2 ?: "",
                    remote0.phoneLoginNumError3 ?: "",
                    remote0.phoneLoginNumError4 ?: "",
                    remote0.phoneLoginVerHint ?: "",
                    remote0.phoneLoginVerSend1 ?: "",
                    remote0.phoneLoginVerSend2 ?: "",
                    remote0.phoneLoginVerSend3 ?: "",
                    remote0.phoneLoginVerError ?: "",
                    remote0.phoneLoginYes ?: "",
                    remote0.phoneLoginNo ?: "",
                    remote0.phoneLoginOk ?: "",
                    remote0.phoneLoginVerSendSuccess ?: "",
                    remote0.phoneLoginConfirm ?: "",
                    remote0.phoneLoginConfirm1 ?: "",
                    remote0.phoneLoginConfirm2 ?: "",
                    remote0.phoneLoginConfirmTip ?: "",
                    remote0.phoneLoginConfirmTipAuto ?: "",
                    remote0.phoneLoginConfirmTipLoginAuto ?: "",
                    remote0.googleLoginError ?: "",

                )
            }
        }
    }
}
