/*
 * Holds used and bound flags that default to false when absent.
 */
package com.fenreto.feature.login.network.response_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PhoneStatusInfoExpression(
    val used: Boolean? = false,
    val bound: Boolean? = false
)
