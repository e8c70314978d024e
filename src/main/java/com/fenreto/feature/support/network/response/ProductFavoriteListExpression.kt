package com.fenreto.feature.support.network.response

import ng.m_2

/**
 * code is the only non-nullable property, and the adapter rejects a response without it.
 */
@m_2(generateAdapter = true)
data class ProductFavoriteListExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: ProductFavoriteDataList?
) {
}
