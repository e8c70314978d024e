/*
 * Nullable description and time of an order record, with a Moshi-generated adapter.
 */
package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderRecord(
    val description: String?,
    val time: Long?
) : Serializable
