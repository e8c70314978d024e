/*
 * Holds optional whitelist and blacklist details for the firebase, facebook and adjust groups,
 * each defaulting to null.
 */
package com.fenreto.feature.statistics.expression

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EventWhiteBlackListExpression(
    val firebase: EventWhiteBlackListDetailExpression? = null,
    val facebook: EventWhiteBlackListDetailExpression? = null,
    val adjust: EventWhiteBlackListDetailExpression? = null,
)
