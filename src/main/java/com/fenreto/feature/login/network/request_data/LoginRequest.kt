/*
 * Holds an optional token, null by default, that Moshi serializes to JSON.
 */
package com.fenreto.feature.login.network.request_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LoginRequest(
    val token: String? = null,

    )
