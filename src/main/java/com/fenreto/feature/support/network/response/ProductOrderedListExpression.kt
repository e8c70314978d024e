package com.fenreto.feature.support.network.response

import ng.m_2

/**
 * Only code is non-nullable, and every other property may be null.
 */
@m_2(generateAdapter = true)
data class ProductOrderedListExpression(
    val code: Int,
    val success: Boolean?,
    val msg: String?,
    val data: ProductOrderedDataList?
)
