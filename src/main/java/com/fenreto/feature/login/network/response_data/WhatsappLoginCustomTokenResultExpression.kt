/*
 * Holds a success flag, a numeric code, an optional message and optional token data as a result.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhatsappLoginCustomTokenResultExpression(
    val success: Boolean = false,
    val code: Int = 0,
    val msg: String? = null,
    val data: WhatsappLoginCustomTokenExpression? = null
)
