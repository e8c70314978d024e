/*
 * Holds nullable SKU fields, with stock typed as String while id, amount and status are Long.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProductCartSku(
	val id: Long?,
	val name: String?,
	val stock: String?,
	val amount: Long?,
	val image: String?,
	val status: Long?
):Serializable
