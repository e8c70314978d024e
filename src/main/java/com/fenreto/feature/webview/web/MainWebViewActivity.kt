/*
 * Main web page screen that also handles support pushes and relays shares to page scripts. A push
 * intent carrying a request id is logged and opens the support request screen, both at creation
 * and in onNewIntent. That push also sets a flag that makes the next onResume skip its refresh.
 * Otherwise onResume refreshes the cached support tickets. Upload-share events from the event bus
 * are forwarded to the page's nativePlat function, and the listener is unregistered in onDestroy.
 * Back presses need a second press within one second to close the page.
 */
package com.fenreto.feature.webview.web

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.chat.TicketInfo
import app.download.EventBus
import app.event.UploadShareByWebEvent
import app.login.helper.LoginTracker
import popup.PopupDialog
import prefs.NotificationPrefs as SharePrefManager
import app.support.requests.RequestListHelper
import app.statistics.StatisticsReporter
import app.support.RequestTypeListCallback
import app.support.ZendeskSupportManager
import cachekey.CacheKey
import app.webbridge.R.string as StringRes
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.ZendeskCurrentCreateTicketIdsSharePref
import nav.routes.RouteNavigator
import org.json.JSONObject
import zendesk.support.Support
import java.util.UUID

@Route(path = "/web/main")
class MainWebViewActivity : WebViewActivity() {
  /**
   * Set to false when a push opens a request, so the next onResume skips the ticket refresh once
   * and then turns it back on.
   */
  var needsRequestCheck = true
  /**
   * Starts at 0, so the first back press always shows the toast.
   */
  var lastBackPressTime: Long = 0
  /**
   * Each value is string-interpolated before quoting, so a null field reaches the page as the text
   * "null". For example, productId 12 becomes "12". Any failure is swallowed by runCatching.
   */
  val eventListener: (UploadShareByWebEvent) -> Unit = {
    runCatching {
      // Values are passed as quoted JS string literals
      val js = "javascript:nativePlat(" +
        JSONObject.quote("${it.productId}") + "," +
        JSONObject.quote("${it.userWhatsApp}") + "," +
        JSONObject.quote("${it.userDesc}") + ")"
      binding.webView.evaluateJavascript(js, null)
    }
  }
  override fun initViews(savedInstanceState: Bundle?) {
    // The push is handled before the base setup runs. The event listener registered next is
    // removed again in onDestroy.
    handlePushIntent(intent)
    EventBus.register(UploadShareByWebEvent::class.java, eventListener)
    super.initViews(savedInstanceState)
  }

  override fun exitActivity() {
    val currentTime = System.currentTimeMillis()
    // A second back press within one second closes the page
    if (currentTime - lastBackPressTime < 1000) {
      val bundle = Bundle()
      bundle.putString("type", "double_click_back_button")
      StatisticsReporter.logFirebaseEvent("app_close", bundle)
      finish()
    } else {
      val msg = getString(StringRes.web_exit_app_toast)
      val popup = PopupDialog.make(this, msg, 0)
      runCatching {
        popup.dialog.show()
      }
      LoginTracker.track("about", msg, StatisticsReporter, "toast")
      lastBackPressTime = currentTime
    }
  }
  /**
   * Acts only when the intent carries a non-blank request id; otherwise it does nothing and leaves
   * the flag unchanged.
   */
  fun handlePushIntent(intent: Intent?) {
    val requestId = intent?.getStringExtra("key_request_id")
    val messageId = intent?.getStringExtra("key_message_id")
    val name = intent?.getStringExtra("key_name")
    val uniqueId = intent?.getStringExtra("key_unique_id")
    val subject = intent?.getStringExtra("key_subject")
    // orEmpty gives trackFaqPush an empty string when the extra is absent.
    val faqType = intent?.getStringExtra("key_faq_type").orEmpty()
    if (requestId != null && !requestId.isBlank()) {
      // Local notifications go to the FAQ push tracker; every other message is logged as a
      // push_click analytics event.
      if (messageId == "local_notification") {
        ZendeskSupportManager.instance.trackFaqPush("click", requestId, faqType)
      } else {
        val bundle = bundleOf(
          "fcmpush_msg_id" to messageId,
          "wo_id" to requestId
        )
        bundle.putString("from_user", name)
        bundle.putString("unique_id", uniqueId)
        StatisticsReporter.logFirebaseEvent("push_click", bundle)
      }
      if (ZendeskSupportManager.instance.parseTicketType(subject) == TicketInfo.TicketType.OrderConfirm && subject != null) {
        subject.substringAfter(" ")
      }

      // Opens the support request screen for this request, marked as coming from a push.
      RouteNavigator.buildPostcard("/zendesk/request")
        .withString("requestId", requestId)
        .withString("from", "push")
        .withBoolean("open_support_list_first", true)
        .withBoolean("need_back_to_home", false)
        .withBoolean("support_need_back_to_home", true)
        .navigation()

      this.needsRequestCheck = false
    }
  }

  override fun onDestroy() {
    EventBus.unregister(UploadShareByWebEvent::class.java, eventListener)
    super.onDestroy()
  }

  /**
   * Covers pushes delivered to an instance that is already running.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handlePushIntent(intent)
  }

  override fun onResume() {
    super.onResume()
    if (needsRequestCheck) {
      // The stored value is a comma-separated id list such as "12,34"; an empty string skips the
      // whole refresh.
      val oldIds = SharePrefManager.get<String>(ZendeskCurrentCreateTicketIdsSharePref::class.java)
      if (oldIds.isNotEmpty()) {
        val idList = oldIds.split(",")
        idList.forEach { id ->
          ZendeskSupportManager.dataCache[id]?.let { cache ->
            val newPagination = cache.size
            // Rebuilds each cached entry using its current size as both pagination values; ids
            // with no cache entry are skipped.
            val updatedCache = CacheKey(cache.query, newPagination, newPagination)
            ZendeskSupportManager.dataCache[id] = updatedCache
          }
        }
        // A fresh random key is made the active key and is passed to this request's callback. If
        // the support provider or request provider is null, the fetch is skipped.
        val requestListKey = UUID.randomUUID().toString()
        RequestListHelper.activeKey = requestListKey
        Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(RequestTypeListCallback(requestListKey))
      }
    } else {
      // Resets the flag after one skipped refresh, so later resumes refresh again.
      this.needsRequestCheck = true
    }

  }

}
