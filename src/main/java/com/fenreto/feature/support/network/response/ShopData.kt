/*
 * Shop location, id, name and status, all nullable, in a Java-serializable data class.
 */
package com.fenreto.feature.support.network.response

import java.io.Serializable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShopData(
    val city_name:String?,
    val district_name:String?,
    val post_code:String?,
    val province_name:String?,
    val shop_id:String?,
    val shop_name:String?,
    val status:Boolean?
) : Serializable
