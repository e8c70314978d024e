/*
 * Response envelope with a required numeric code, an optional success flag and message, and an
 * optional favorite-list payload.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductFavoriteListExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: ProductFavoriteDataList?
) {
}
