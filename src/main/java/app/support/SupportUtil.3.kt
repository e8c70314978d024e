package app.support

import com.fenreto.feature.support.network.response.SupportManualWorkTimeConfig
import prefs.NotificationPrefs
import app.support.database.StorageManager
import app.solraren.executeCommon
import util.DateUtil

object SupportUtil {
    class ManualWorkTimeCallback : hk.d_2<SupportManualWorkTimeConfig> {
        override fun b(
            call: hk.b_2<SupportManualWorkTimeConfig>,
            response: hk.y_2<SupportManualWorkTimeConfig>
        ) {
            // Only a 200 response with a body replaces the config and saves it; any other status
            // keeps the current value.
            if (response.a.t == 200) {
                response.b?.let {
                    manualWorkTimeConfig = it
                    SaveManualWorkTimeConfigAction.executeCommon()
                }
            }
            // Stamped on every response, whatever the status; the failure path below leaves it
            // unchanged.
            NotificationPrefs.put(lastUpdateTimeKey, DateUtil.currentTime())
            configLoading = false
        }

        override fun a(call: hk.b_2<SupportManualWorkTimeConfig>, t: Throwable) {
            // Fall back to the locally stored config when the request fails
            manualWorkTimeConfig =
                StorageManager.getInstance().get("MANUAL_WORK_TIME_CONFIG_KEY") as SupportManualWorkTimeConfig?
            configLoading = false
        }
    }
}
