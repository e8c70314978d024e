/*
 * The token registration response; every field is nullable, so absent keys parse as null.
 */
package com.fenreto.feature.push.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRegisterFcmTokenServiceExpression (
    val success: Boolean?,
    val code: Int?,
    val msg: String?
)
