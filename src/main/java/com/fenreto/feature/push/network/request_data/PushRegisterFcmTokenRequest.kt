/*
 * The Moshi-serialized request body carrying a push registration token, which may be null.
 */
package com.fenreto.feature.push.network.request_data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushRegisterFcmTokenRequest (
     val token: String?
)
