/*
 * Handles a tap in the dialog that asks which WhatsApp app to open: it logs a button_click event
 * with result "wb", opens the app named by activity.wa4bPackageName with the session and tracking
 * data, and then dismisses the dialog.
 */
package app.login

import android.os.Bundle
import android.view.View
import app.base.BaseDialog
import app.statistics.StatisticsReporter
import com.fenreto.feature.login.login_wa.LoginWaActivity

internal class WaChooseBClickHandler(
    private val activity: LoginWaActivity,
    private val sessionId: String?,
    private val returnSessionId: String,
    private val trackingInfo: String,
    private val userInfo: String?,
    private val dialog: BaseDialog,
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        // statistic event
        run {
            val parameters = Bundle()
            parameters.putString("type", "login")
            parameters.putString("about", "choose_which_wa_popup_click")
            parameters.putString("result", "wb")
            StatisticsReporter.logFirebaseEvent("button_click", parameters)
        }

        LoginWaActivity.launchWhatsAppAndTrack(
            activity, sessionId, returnSessionId,
            activity.wa4bPackageName, trackingInfo, userInfo,
        )
        // Dismissal comes after the launch call, so the dialog stays open until that call returns.
        dialog.dismiss()
    }
}
