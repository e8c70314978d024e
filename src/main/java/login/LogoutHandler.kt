/*
 * Reacts to a logout sync result. On Ok it restarts into LoginWaActivity in a fresh task, clears
 * the stored server-login flag and publishes a successful LogoutResultEvent. Otherwise it shows a
 * logout-failed popup.
 */
package login

import account.auth.SyncResult
import android.content.Intent
import appcontext.AppContextHolder
import popup.PopupDialog
import app.download.EventBus
import app.event.LogoutResultEvent
import prefs.NotificationPrefs
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.login_wa.LoginWaActivity

object LogoutHandler : (SyncResult) -> Unit {
  override fun invoke(result: SyncResult) {
    if (result == SyncResult.Ok) {
      AppContextHolder.context.also { context ->
        val intent = Intent().apply {
          // CLEAR_TASK with NEW_TASK drops the existing back stack, so the login screen is left as
          // the only activity.
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
          setClass(AppContextHolder.context, LoginWaActivity::class.java)
          putExtra("web_url", "")
          putExtra("is_only_login", true)
          putExtra("entrance", "logout")
        }
        context.startActivity(intent)
      }
      NotificationPrefs[HasLoginServer::class.java] = false
      EventBus.publish(LogoutResultEvent::class.java, LogoutResultEvent(true))
    } else {
      PopupDialog.make(
        AppContextHolder.context,
        AppContextHolder.context.getString(R.string.login_logout_fail),
        1
      ).also {
        // Exceptions from show are swallowed, so a failed logout can end with no visible message.
        try {
          it.dialog.show()
        } catch (t: Throwable) {
          // failures while showing are ignored
        }
      }
    }
  }
}
