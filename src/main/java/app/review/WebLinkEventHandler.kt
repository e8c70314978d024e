/*
 * Opens a web page for a web-launch event, choosing the route from the URL, the login state and
 * whether a live MainWebViewActivity exists. It reads a native-login path and a newWindow flag
 * from targetUrl, then either brings the app task to front or navigates to /web/main or
 * /web/normal.
 */
package app.review

import app.util.ActivityStateUtil
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import app.solraren.ActivityTracker
import app.event.WebLauncherTypeEvent
import appcontext.AppContextHolder
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.fenreto.lib.account.AccountManager
import nav.routes.RouteNavigator
import prefs.NotificationPrefs

internal object WebLinkEventHandler : Function1<WebLauncherTypeEvent, Unit> {

    override fun invoke(event: WebLauncherTypeEvent) {
        var targetKey = ""
        var keyUrl = ""
        var openInSecondWin = false
        // A parse failure keeps the raw targetUrl in keyUrl with no login key and openInSecondWin
        // false.
        try {
            keyUrl = event.targetUrl
            val uri = Uri.parse(keyUrl)
            val strPath = uri.path
            if (strPath != null && strPath.startsWith("/app/login/native")) {
                targetKey = "/app/login/native"
            }
            // toBoolean is true only for true in any letter case; a missing parameter gives false.
            openInSecondWin = uri.getQueryParameter("newWindow")?.toBoolean() ?: false
        } catch (ex: Throwable) {
        }
        // 查找仍存活的 MainWebViewActivity，顺带清理已回收的引用
        var isWebMainAlive = false
        val iterator = ActivityTracker.activities.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next().get()
            // Entries whose referent is gone are removed from the tracker during the scan.
            if (activity == null) {
                iterator.remove()
                continue
            }
            if (ActivityStateUtil.isAlive(activity) && MainWebViewActivity::class.java.isInstance(activity)) {
                isWebMainAlive = true
                break
            }
        }
        // Native-login links bring the first app task to front when the web activity is alive;
        // otherwise keyUrl is cleared so plain /web/main opens.
        if (targetKey == "/app/login/native") {
            var addedMainWebLoginBack = false
            if (isWebMainAlive) {
                try {
                    val am: ActivityManager =
                        AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val taskList = am.getAppTasks()
                    if (!taskList.isNullOrEmpty()) {
                        val task = taskList[0]
                        task?.moveToFront()
                        addedMainWebLoginBack = true
                    }
                } catch (ex: Throwable) {
                }
            }
            if (addedMainWebLoginBack) {
                return
            }
            keyUrl = ""
        }
        if (keyUrl.trim().isEmpty()) {
            RouteNavigator.buildPostcard("/web/main").navigation()
            return
        }
        // Counts as logged in only when both the stored HasLoginServer flag and the current user
        // say so.
        val isLogged = NotificationPrefs.get<Boolean>(HasLoginServer::class.java)
                && AccountManager.currentUser().hasLogin
        // Example: a newWindow=true URL while logged in opens /web/normal if the web activity is
        // alive, else /web/main with new_window; any other case opens /web/main.
        val postcard = if (openInSecondWin && isLogged) {
            if (isWebMainAlive) {
                RouteNavigator.buildPostcard("/web/normal").withString("web_url", keyUrl)
            } else {
                RouteNavigator.buildPostcard("/web/main").withString("web_url", keyUrl)
                    .withBoolean("new_window", true)
            }
        } else {
            RouteNavigator.buildPostcard("/web/main").withString("web_url", keyUrl)
        }
        postcard.navigation()
    }

}
