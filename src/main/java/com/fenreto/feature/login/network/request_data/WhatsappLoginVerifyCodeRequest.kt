/*
 * Carries a device_id and a session_id, each defaulting to an empty string.
 */
package com.fenreto.feature.login.network.request_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhatsappLoginVerifyCodeRequest(
    val device_id: String? = "",
    val session_id: String? = ""
)
