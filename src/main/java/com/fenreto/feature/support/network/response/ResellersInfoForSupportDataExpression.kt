/*
 * Carries a related order count and a related-products flag, both nullable.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResellersInfoForSupportDataExpression(
    val related_order_count : Int?,
    val has_related_products : Boolean?
)
