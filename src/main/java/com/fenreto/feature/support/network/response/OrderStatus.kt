/*
 * Maps seven order statuses to Long codes 0 through 6.
 */
package com.fenreto.feature.support.network.response

enum class OrderStatus(val value: Long) {
  Semua(0L), Perludibayar(1L), Diproses(2L), Pengiriman(3L), Terkirim(4L), Dikembalikan(5L), Dibatalkan(6L),
}
