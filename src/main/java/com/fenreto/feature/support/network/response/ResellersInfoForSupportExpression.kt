/*
 * Response envelope whose code is required and whose success, msg and data may be null.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResellersInfoForSupportExpression(
    val code     : Int,
    val success  : Boolean?,
    val msg      : String?,
    val data     : ResellersInfoForSupportDataExpression?
)
