/*
 * Holds one shop's id, name and product list, and every field is nullable.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductShopData(
    val shop_id: String?,
    val shop_name: String?,
    val products: List<ProductCarData>?
)
