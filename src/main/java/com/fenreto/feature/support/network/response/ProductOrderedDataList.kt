package com.fenreto.feature.support.network.response

import ng.m_2

/**
 * Every property is nullable, so an object with none of these keys still decodes.
 */
@m_2(generateAdapter = true)
data class ProductOrderedDataList(
    val tracking_page_uuid: String?,
    val next_page_id: String?,
    val items: List<ProductOrderedData>?
) {
}
