/*
 * Holds a user_id and a token, each defaulting to an empty string when absent.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhatsappLoginCustomTokenExpression(
    val user_id: String? = "",
    val token: String? = ""
)
