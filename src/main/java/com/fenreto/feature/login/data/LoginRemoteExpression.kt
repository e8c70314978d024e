package com.fenreto.feature.login.data

import com.squareup.moshi.JsonClass

/**
 * Property names are the JSON keys as sent, so they keep snake_case, and renaming one breaks
 * decoding. Every field is nullable with a null default, so a missing key yields null rather than
 * a decode failure. Numbered variants are separate keys.
 */
@JsonClass(generateAdapter = true)
internal data class LoginRemoteExpression(
    val bg_color: String? = null,
    val top_image: String? = null,
    val mid_image_new: String? = null,
    val mid_image_ab_test_new: Int? = null,
    val login_text: String? = null,
    val login_text_phone: String? = null,
    val contact_us_text: String? = null,
    val toast_text: String? = null,
    val policy_array: List<PolicyTextExpression>? = null,
    val phone_bind_title: String? = null,
    val phone_bind_desc: String? = null,
    val phone_login_title: String? = null,
    val phone_login_num_hint: String? = null,
    val phone_login_num_change: String? = null,
    val phone_login_num_error_1: String? = null,
    val phone_login_num_error_2: String? = null,
    val phone_login_num_error_3: String? = null,
    val phone_login_num_error_4: String? = null,
    val phone_login_ver_hint: String? = null,
    val phone_login_ver_send_1: String? = null,
    val phone_login_ver_send_2: String? = null,
    val phone_login_ver_send_3: String? = null,
    val phone_login_ver_error: String? = null,
    val phone_login_yes: String? = null,
    val phone_login_no: String? = null,
    val phone_login_ok: String? = null,
    val phone_login_ver_send_success: String? = null,
    val phone_login_confirm: String? = null,
    val phone_login_confirm1: String? = null,
    val phone_login_confirm2: String? = null,
    val phone_login_confirm_tip: String? = null,
    val phone_login_confirm_tip_auto: String? = null,
    val phone_login_confirm_tip_login_auto: String? = null,
    val google_login_error: String? = null,
)
