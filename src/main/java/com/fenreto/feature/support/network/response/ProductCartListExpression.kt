package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

/**
 * code is the one field that cannot be null; the adapter rejects a response without it.
 */
@JsonClass(generateAdapter = true)
data class ProductCartListExpression(
	val code: Int,
	val success: Boolean?,
	val msg: String?,
	val data: ProductCarDataList?
)
