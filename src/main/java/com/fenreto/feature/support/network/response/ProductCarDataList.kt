/*
 * Holds two nullable lists: ProductShopData under available and ProductCarData under unavailable.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductCarDataList(
	val available: List<ProductShopData>?,
	val unavailable: List<ProductCarData>?
)
