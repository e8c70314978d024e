/*
 * Holds five optional strings and an optional nested Long array. It extends NIPStorageData, which
 * supplies the OBJ_VERSION_CODE that the JSON adapter reads and writes.
 */
package com.fenreto.feature.support.network.response

import com.fenreto.lib.dataStorage.data.NIPStorageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupportManualWorkTimeConfig(
        val in_time_success: String?,
        val in_time_failed: String?,
        val no_in_time_success: String?,
        val no_in_time_failed: String?,
        val no_in_time_replay: String?,
        var business_time: Array<Array<Long>>?) : NIPStorageData() {
}
