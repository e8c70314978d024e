/*
 * Moshi response record for an address: city, district, province and post code ids and names plus
 * recipient details, all nullable, and Java Serializable.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class LocationData(
    val city_id: Long?,
    val city_name: String?,
    val detail_address: String?,
    val district_id: Long?,
    val district_name: String?,
    val landmark: String?,
    val name: String?,
    val phone_number: String?,
    val post_code: String?,
    val post_code_id: Long?,
    val province_id: Long?,
    val province_name: String?
) : Serializable
