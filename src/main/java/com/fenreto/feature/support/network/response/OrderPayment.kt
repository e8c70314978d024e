package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable, so a missing or null JSON key yields null.
 */
@JsonClass(generateAdapter = true)
data class OrderPayment(
    val expired_time: Long?,
    val paid_at: Long?,
    val sub_payment_url: String?
) : Serializable
