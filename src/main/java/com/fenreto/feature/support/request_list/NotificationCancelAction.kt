/*
 * Close-button callback for the notification tip dialog. It dismisses the dialog held in the
 * shared reference, if one has been assigned, and then logs a close_push_popup button_click event
 * with the app version.
 */
package com.fenreto.feature.support.request_list

import androidx.core.os.bundleOf
import app.dialog.CustomDialog
import app.solraren.DeviceInfo
import app.statistics.StatisticsReporter
import kotlin.jvm.internal.Ref

internal class NotificationCancelAction(
    private val mDialog: Ref.ObjectRef<CustomDialog?>,
    private val instance: RequestListActivityCustom
) : CustomDialog.ResultCallback {
    override fun onResult() {
        mDialog.element?.dismiss()
        StatisticsReporter.logFirebaseEvent(
            "button_click", bundleOf(
                "type" to "close_push_popup",
                "app_version" to DeviceInfo.getVersionCode(instance).toString()
            )
        )
    }
}
