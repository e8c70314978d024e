/*
 * Routes a StartLoginEvent's target URL. Links whose path contains /app/login/native are first
 * parsed for a verify code and session id and logged as a start event. A logged-in user has a
 * non-empty link republished as a WebLauncherTypeEvent, or gets LoginWaActivity when it is empty.
 * Anyone else always opens LoginWaActivity with the link.
 */
package login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import appcontext.AppContextHolder
import app.download.EventBus
import app.event.StartLoginEvent
import app.event.WebLauncherTypeEvent
import prefs.NotificationPrefs
import app.statistics.StatisticsReporter
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.login_wa.LoginWaActivity
import com.fenreto.lib.account.AccountManager

object LoginWaLinkHandler : (StartLoginEvent) -> Unit {

  override fun invoke(event: StartLoginEvent) {
    val link = event.targetUrl
    val hasLogin = NotificationPrefs.get<Boolean>(HasLoginServer::class.java)
    // Counts as logged in only when both the stored server flag and the current user's flag hold;
    // the stored flag is read first.
    val isLoggedIn = hasLogin && AccountManager.instance.currentUser().hasLogin

    // Native login links carry the verify code as last path segment and the session id as "sId".
    var hasLink = false
    var linkIsLogWaNative = ""
    var sessionId = ""
    // Any parse or logging failure is swallowed, and routing below runs with whatever values were
    // set before it.
    try {
      val linkUri = Uri.parse(link)
      // A null path means no link. Example: /app/login/native/1234?sId=ab gives verify code 1234
      // and session id ab.
      hasLink = linkUri.path?.run { contains("/app/login/native") } ?: false
      if (hasLink) {
        linkIsLogWaNative = linkUri.lastPathSegment ?: ""
        sessionId = linkUri.getQueryParameter("sId") ?: ""
        StatisticsReporter.logFirebaseEvent("login_wa_2_start", Bundle().apply {
          putString("link_url", link)
          putString("sessionId", sessionId)
          putString("verify_code", linkIsLogWaNative)
        })
      }
    } catch (t: Throwable) {
    }

    if (isLoggedIn) {
      // An already logged-in user arriving through a native link closes the attempt as failed.
      if (hasLink) {
        StatisticsReporter.logFirebaseEvent("login_wa_2_end", Bundle().apply {
          putString("link_url", link)
          putString("sessionId", sessionId)
          putString("verify_code", linkIsLogWaNative)
          putString("result", "fail")
          putString("reason", "have login")
        })
      }

      if (link.isNotEmpty()) {
        EventBus.publish(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(link))
      } else {
        AppContextHolder.context.also { context ->
          val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setClass(AppContextHolder.context, LoginWaActivity::class.java)
            putExtra("web_url", link)
            putExtra("entrance", "app_open")
          }
          context.startActivity(intent)
        }
      }
    } else {
      AppContextHolder.context.also { context ->
        val intent = Intent().apply {
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          setClass(AppContextHolder.context, LoginWaActivity::class.java)
          putExtra("web_url", link)
          putExtra("entrance", "app_open")
        }
        context.startActivity(intent)
      }
    }
  }
}
