package com.fenreto.feature.login.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The @Json names are the JSON keys as sent, so they keep snake_case, and renaming one breaks
 * decoding. Every field is nullable with a null default, so a missing key yields null rather than
 * a decode failure. Numbered variants are separate keys.
 */
@JsonClass(generateAdapter = true)
data class LoginRemoteExpression(
    @Json(name = "bg_color") val bgColor: String? = null,
    @Json(name = "top_image") val topImage: String? = null,
    @Json(name = "mid_image_new") val midImageNew: String? = null,
    @Json(name = "mid_image_ab_test_new") val midImageAbTestNew: Int? = null,
    @Json(name = "login_text") val loginText: String? = null,
    @Json(name = "login_text_phone") val loginTextPhone: String? = null,
    @Json(name = "contact_us_text") val contactUsText: String? = null,
    @Json(name = "toast_text") val toastText: String? = null,
    @Json(name = "policy_array") val policyArray: List<PolicyTextExpression>? = null,
    // Phone login 文案
    @Json(name = "phone_bind_title") val phoneBindTitle: String? = null,
    @Json(name = "phone_bind_desc") val phoneBindDesc: String? = null,
    @Json(name = "phone_login_title") val phoneLoginTitle: String? = null,
    @Json(name = "phone_login_num_hint") val phoneLoginNumHint: String? = null,
    @Json(name = "phone_login_num_change") val phoneLoginNumChange: String? = null,
    @Json(name = "phone_login_num_error_1") val phoneLoginNumError1: String? = null,
    @Json(name = "phone_login_num_error_2") val phoneLoginNumError2: String? = null,
    @Json(name = "phone_login_num_error_3") val phoneLoginNumError3: String? = null,
    @Json(name = "phone_login_num_error_4") val phoneLoginNumError4: String? = null,
    @Json(name = "phone_login_ver_hint") val phoneLoginVerHint: String? = null,
    @Json(name = "phone_login_ver_send_1") val phoneLoginVerSend1: String? = null,
    @Json(name = "phone_login_ver_send_2") val phoneLoginVerSend2: String? = null,
    @Json(name = "phone_login_ver_send_3") val phoneLoginVerSend3: String? = null,
    @Json(name = "phone_login_ver_error") val phoneLoginVerError: String? = null,
    @Json(name = "phone_login_yes") val phoneLoginYes: String? = null,
    @Json(name = "phone_login_no") val phoneLoginNo: String? = null,
    @Json(name = "phone_login_ok") val phoneLoginOk: String? = null,
    @Json(name = "phone_login_ver_send_success") val phoneLoginVerSendSuccess: String? = null,
    @Json(name = "phone_login_confirm") val phoneLoginConfirm: String? = null,
    @Json(name = "phone_login_confirm1") val phoneLoginConfirm1: String? = null,
    @Json(name = "phone_login_confirm2") val phoneLoginConfirm2: String? = null,
    @Json(name = "phone_login_confirm_tip") val phoneLoginConfirmTip: String? = null,
    @Json(name = "phone_login_confirm_tip_auto") val phoneLoginConfirmTipAuto: String? = null,
    @Json(name = "phone_login_confirm_tip_login_auto") val phoneLoginConfirmTipLoginAuto: String? = null,
    @Json(name = "google_login_error") val googleLoginError: String? = null
)
