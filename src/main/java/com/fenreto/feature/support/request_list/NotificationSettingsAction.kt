/*
 * Action-button callback for the notification tip dialog. It tries to open this app's system
 * notification settings, then dismisses the dialog held in the shared reference and logs a
 * to_setup button_click event with the app version. The activity fills that reference only after
 * building this callback, so the dismiss does nothing while the reference is still null.
 */
package com.fenreto.feature.support.request_list

import android.content.Intent
import android.os.Build
import androidx.core.os.bundleOf
import app.dialog.CustomDialog
import app.solraren.DeviceInfo
import app.statistics.StatisticsReporter
import appcontext.AppContextHolder
import kotlin.jvm.internal.Ref

internal class NotificationSettingsAction(
    private val mDialog: Ref.ObjectRef<CustomDialog?>,
    private val instance: RequestListActivityCustom
) : CustomDialog.ActionCallback {
    override fun onAction() {
        // Open the app's system notification settings; failures are ignored
        try {
            val intent = Intent()
            // From API 26 the package goes in the platform APP_PACKAGE extra. Older releases get
            // the same action with app_package and app_uid extras instead.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", DeviceInfo.getPackageName(AppContextHolder.getContext()))
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", DeviceInfo.getPackageName(AppContextHolder.getContext()))
                intent.putExtra("app_uid", AppContextHolder.getContext().applicationInfo.uid)
            }
            // NEW_TASK lets startActivity be called from a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContextHolder.getContext().startActivity(intent)
        } catch (e: Throwable) {
        }
        // This runs whether or not the launch threw, so the dialog still closes when the settings
        // page could not be opened.
        mDialog.element?.dismiss()
        StatisticsReporter.logFirebaseEvent(
            "button_click", bundleOf(
                "type" to "to_setup",
                "app_version" to DeviceInfo.getVersionCode(instance).toString()
            )
        )
    }
}
