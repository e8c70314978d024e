/*
 * Holds one page of favorited products: paging counters, tracking identifiers and a required items
 * list, which may be empty but never null.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductFavoriteDataList(
    /**
     * 跟踪页面uuid
     */
    val trackingPageUuid: String?,
    /**
     * 页面id
     */
    val pageId: Long?,
    /**
     * 每页数量
     */
    val pageSize: Long?,
    /**
     * 总共
     */
    val total: Long?,
    /**
     * 收藏商品列表
     */
    val items: List<ProductFavoriteData>,
    val trace: String?
)
