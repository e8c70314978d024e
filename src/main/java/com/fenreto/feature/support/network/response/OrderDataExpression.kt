/*
 * Order response envelope: a required integer code, plus an optional success flag, message and
 * OrderData.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderDataExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: OrderData?
)
