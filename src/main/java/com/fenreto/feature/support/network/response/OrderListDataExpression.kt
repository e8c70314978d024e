/*
 * Holds one page of order results read from JSON: the next page id, summary statistics and the
 * list of orders, all nullable.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderListDataExpression(
    val nextPageId: Long?,
    val statistics: OrderStatisticsExpression?,
    val items: List<OrderData>?,
) {

    // Lists the fields under their JSON key names.
    override fun toString(): String =
        "OrderListDataExpression(next_page_id=$nextPageId, statistics=$statistics, items=$items)"
}
