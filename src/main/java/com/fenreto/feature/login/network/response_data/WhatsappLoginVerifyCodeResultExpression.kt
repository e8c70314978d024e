/*
 * Holds the verify-code reply envelope; every property has a default, so a decoder may leave out
 * any key.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhatsappLoginVerifyCodeResultExpression(
    val success: Boolean = false,
    val code: Int = 0,
    val msg: String? = null,
    val data: WhatsappLoginVerifyCodeExpression? = null
)
