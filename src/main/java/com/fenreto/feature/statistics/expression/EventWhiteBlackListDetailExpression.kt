package com.fenreto.feature.statistics.expression

import com.squareup.moshi.JsonClass

/**
 * A missing key leaves its list null, not empty.
 */
@JsonClass(generateAdapter = true)
class EventWhiteBlackListDetailExpression(
    val whitelist: List<String>? = null,
    val blacklist: List<String>? = null,
)
