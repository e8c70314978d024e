/*
 * Handles the cancel tap of a WhatsApp login dialog: it closes the dialog, then records the cancel
 * as two Firebase events, one ending the login session and one general login event with abtest
 * fields. Being a Function1<View, Unit>, it can be passed wherever a (View) -> Unit click callback
 * is expected.
 */
package app.login

import android.os.Bundle
import android.view.View
import app.base.BaseDialog
import app.download.DeviceInfo
import app.statistics.StatisticsReporter
import com.fenreto.feature.login.login_wa.LoginWaActivity

internal class WaCancelClickHandler(
    private val dialog: BaseDialog,
    private val sessionId: String?,
    private val returnSessionId: String,
    private val activity: LoginWaActivity,
    private val abTestGroup: String?,
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        // Dismissal comes first, so the dialog closes even if logging throws.
        dialog.dismiss()
        // statistic event
        run {
            val parameters = Bundle()
            // sessionId may be null, which Bundle stores as a null value.
            parameters.putString("sessionId", sessionId)
            parameters.putString("return_sessionId", returnSessionId)
            parameters.putString("result", "fail")
            parameters.putString("reason", "user cancel")
            StatisticsReporter.logFirebaseEvent("login_wa_1_end", parameters)
        }

        run {
            // returnSessionId doubles as the abtest session ID, and the device ID comes from
            // DeviceInfo.getOrCreateUuid.
            val parameters = Bundle()
            parameters.putString("type", "begin")
            parameters.putString("about", "wa")
            parameters.putString("result", "fail")
            parameters.putString("fail_reason", "user cancel")
            parameters.putString("mid_img_ab_test", activity.midImageVariant.toString())
            parameters.putString("abtest_group", abTestGroup)
            parameters.putString("abtest_session_id", returnSessionId)
            parameters.putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
            StatisticsReporter.logFirebaseEvent("login_event", parameters)
        }
    }
}
