/*
 * Holds a url, a sessionId, an expiredDuration defaulting to 540000, and an abKey.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhatsappLoginVerifyCodeExpression(
    val url: String? = "",
    val sessionId: String? = "",
    val expiredDuration: Long? = 9 * 60 * 1000L,
    val abKey: String? = ""
)
