/*
 * Holds a non-null success flag and code plus an optional message.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CommonExpression(
    val success: Boolean = false,

    val code: Int = 0,

    val msg: String? = null
)
