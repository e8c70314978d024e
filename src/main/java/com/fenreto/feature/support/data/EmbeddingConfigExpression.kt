/*
 * Moshi-serialised settings with four nullable fields that default to null, so absent keys read as
 * null.
 */
package com.fenreto.feature.support.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbeddingConfigExpression(
    val enable: Boolean? = null,
    val hide_other_product_btn: Boolean? = null,
    val unsolved_time_hours: Float? = null,
    val no_operate_hours: Float? = null
)
