/*
 * Wraps a reply: success and code are non-null with defaults false and 0, while msg and data may
 * be null.
 */
package com.fenreto.feature.common.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPhoneResponseExpression(
    val success: Boolean = false,
    val code:Int = 0,
    val msg:String? = null,
    val data:UserPhoneInfoExpression? = null
)
