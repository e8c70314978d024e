/*
 * Response envelope for the ordered-products list: a required numeric code, plus an optional
 * success flag, message and page payload.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductOrderedListExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: ProductOrderedDataList?
)
