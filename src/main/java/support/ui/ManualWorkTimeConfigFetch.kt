/*
 * Picks the success and failure messages for the current manual work-time state from the config
 * and wraps them, with that state, in a MessageResult; it returns null when either message is null
 * or blank.
 */
package support.ui

import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter

internal suspend fun manualWorkTimeConfigFetch(): SupportPresenter.MessageResult? {
    val manualWorkTime = SupportUtil.isManualWorkTime()
    val manualWorkTimeConfig = SupportUtil.getManualWorkTimeConfig()
    val successMsg = if (manualWorkTime) manualWorkTimeConfig.in_time_success else manualWorkTimeConfig.no_in_time_success
    val failedMsg = if (manualWorkTime) manualWorkTimeConfig.in_time_failed else manualWorkTimeConfig.no_in_time_failed
    if (failedMsg.isNullOrBlank() || successMsg.isNullOrBlank()) {
        return null
    }
    return SupportPresenter.MessageResult(successMsg, failedMsg, manualWorkTime)
}
