/*
 * Parsed by Moshi's generated adapter. The six counts are non-null Ints without defaults, so a
 * response missing any of them fails to parse. The named getters read the same numbered fields.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

/**
 * Order counts per status, under the JSON keys "1" to "6" (the OrderStatus values Perludibayar to
 * Dibatalkan).
 */
@JsonClass(generateAdapter = true)
data class OrderStatisticsExpression(
    val _1: Int,
    val _2: Int,
    val _3: Int,
    val _4: Int,
    val _5: Int,
    val _6: Int,
) {
    val perludibayar: Int get() = _1
    val diproses: Int get() = _2
    val pengiriman: Int get() = _3
    val terkirim: Int get() = _4
    val dikembalikan: Int get() = _5
    val dibatalkan: Int get() = _6
}
