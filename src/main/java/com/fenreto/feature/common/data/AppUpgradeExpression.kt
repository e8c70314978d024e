/*
 * Holds an app-upgrade payload read through Moshi. Every property is nullable and defaults to
 * null, so any key may be absent from the JSON.
 */
package com.fenreto.feature.common.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppUpgradeExpression(
    val is_force_update: Boolean? = null,
    val new_version: Int? = null,
    val top_image: String? = null,
    val description: String? = null,
    val button_background_color: String? = null,
    val button_text: String? = null,
    val ignore_interval_days: Int? = null
)
