/*
 * Holds reseller contact strings; each defaults to an empty string when its key is absent, but a
 * property may still be null.
 */
package com.fenreto.feature.common.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPhoneInfoExpression(
    val reseller_name:String? = "",
    val reseller_phone_number:String? = "",
    val bound_reseller_phone_number:String? = "",
    val pic_whatsapp_id:String? = ""
)
