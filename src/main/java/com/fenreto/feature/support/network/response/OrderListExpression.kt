/*
 * Top-level order-list response: a required integer code, plus an optional success flag, message
 * and page data.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderListExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: OrderListDataExpression?,
)
