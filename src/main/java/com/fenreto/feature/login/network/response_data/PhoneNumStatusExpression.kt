/*
 * Describes a response with a success flag, a code, an optional message and optional nested phone
 * status data.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PhoneNumStatusExpression(
    val success: Boolean = false,

    val code: Int = 0,

    val msg: String? = null,

    val data: PhoneStatusInfoExpression? = null
)
