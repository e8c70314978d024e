/*
 * Nullable payment timing and sub-payment URL for an order, with a Moshi-generated adapter.
 */
package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderPayment(
    val expiredTime: Long?,
    val paidAt: Long?,
    val subPaymentUrl: String?
) : Serializable
