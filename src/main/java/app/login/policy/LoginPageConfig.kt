/*
 * Holds the login page's colours, images, texts and policy links built from a remote config.
 * fromRemote turns a nullable LoginRemoteExpression into a config where each missing string
 * becomes empty, a missing midImageAbTestNew becomes 0 and policy entries without usable text are
 * dropped.
 */
package app.login.policy

import com.fenreto.feature.login.data.LoginRemoteExpression

// Fields are named after the remote keys; the phoneLoginYes/No/Ok/VerSendSuccess texts are
// accepted but not kept
class LoginPageConfig(
    val bgColor: String,
    val topImage: String,
    val midImageNew: String,
    val midImageAbTestNew: Int,
    val loginText: String,
    val loginTextPhone: String,
    val contactUsText: String,
    val toastText: String,
    val policies: ArrayList<PolicyText>,
    val phoneBindTitle: String,
    val phoneBindDesc: String,
    val phoneLoginTitle: String,
    val phoneLoginNumHint: String,
    val phoneLoginNumChange: String,
    val phoneLoginNumError1: String,
    val phoneLoginNumError2: String,
    val phoneLoginNumError3: String,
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
    val phoneLoginConfirm: String,
    val phoneLoginConfirm1: String,
    val phoneLoginConfirm2: String,
    val phoneLoginConfirmTip: String,
    val phoneLoginConfirmTipAuto: String,
    val phoneLoginConfirmTipLoginAuto: String,
    val googleLoginError: String
) {
    companion object {
        /**
         * Returns null only when remote is null; otherwise a config is built even if every remote
         * field is absent.
         */
        fun fromRemote(remote: LoginRemoteExpression?): LoginPageConfig? {
            return remote?.let { remote0 ->
                val policies = arrayListOf<PolicyText>().apply {
                    // A null policyArray leaves the list empty, and null elements are skipped
                    // because their null text is rejected by PolicyText.create.
                    remote0.policyArray?.forEach {
                        // Each kept entry has text that is not blank and a URL that falls back to
                        // empty, and the order of the remote array is preserved.
                        PolicyText.create(it?.text, it?.target_url)?.let { policy -> add(policy) }
                    }
                }
                // Arguments are positional, and nearly all are String, so reordering either list
                // shifts values without a compile error; both lists follow the remote key order.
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
