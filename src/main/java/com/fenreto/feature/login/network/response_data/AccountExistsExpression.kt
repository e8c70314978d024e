/*
 * Describes a response with a success flag, a numeric code, a message and a boolean data result,
 * all nullable.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountExistsExpression(
    val success: Boolean? = false,

    val code: Int? = 0,

    val msg: String? = null,

    val data: Boolean? = false
)
