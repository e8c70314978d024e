package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

/**
 * 9 * 60 * 1000L equals 540,000, computed as a Long.
 */
@JsonClass(generateAdapter = true)
data class WhatsappLoginVerifyCodeExpression(
    val url: String? = "",
    val session_id: String? = "",
    val expired_duration: Long? = 9 * 60 * 1000L,
    val ab_key: String? = ""
)
