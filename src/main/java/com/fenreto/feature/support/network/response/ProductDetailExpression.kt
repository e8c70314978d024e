/*
 * Holds a response with a required integer code, an optional success flag, an optional message and
 * an optional ProductOrderedData payload.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductDetailExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: ProductOrderedData?
)
