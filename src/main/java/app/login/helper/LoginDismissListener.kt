/*
 * Dismiss listener shared by the three login screens; it clears the loadingDialog field of
 * whichever screen the activity turns out to be.
 */
package app.login.helper

import android.app.Activity
import android.content.DialogInterface
import com.fenreto.feature.login.login.LoginActivity
import com.fenreto.feature.login.login.LoginSecondActivity
import com.fenreto.feature.login.login_wa.LoginWaActivity

/**
 * Drops the login screen's reference to its loading dialog once the dialog is gone, so the next
 * login attempt makes a new one.
 */
class LoginDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Any other activity type falls through and nothing happens.
        when (activity) {
            is LoginWaActivity -> activity.loadingDialog = null
            is LoginActivity -> activity.loadingDialog = null
            is LoginSecondActivity -> activity.loadingDialog = null
        }
    }
}
