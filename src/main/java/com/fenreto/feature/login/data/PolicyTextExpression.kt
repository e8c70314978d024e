/*
 * Holds a policy entry's text and target URL, both defaulting to null.
 */
package com.fenreto.feature.login.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PolicyTextExpression(
    val text: String? = null,
    val target_url: String? = null
)
