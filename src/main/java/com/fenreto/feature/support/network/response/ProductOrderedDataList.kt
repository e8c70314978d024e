/*
 * One page of ordered-product items, plus tracking and next-page identifiers, all optional.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductOrderedDataList(
    val tracking_page_uuid: String?,
    val next_page_id: String?,
    val items: List<ProductOrderedData>?
) {
}
