/*
 * Returns null when isManualWorkTime is true, otherwise the configured no_in_time_replay text.
 */
package support.ui

import app.support.SupportUtil

suspend fun fetchNotInWorkTimeText(): String? {
    return if (SupportUtil.isManualWorkTime()) {
        null
    } else {
        SupportUtil.getManualWorkTimeConfig().no_in_time_replay
    }
}
