/*
 * Moshi request body with optional task_id and ticket_id, both null by default.
 */
package com.fenreto.feature.support.network.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReportRealPicTaskRequest (
    val task_id: Int? = null,
    val ticket_id: Int? = null
)
