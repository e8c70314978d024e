/*
 * Each test signs a user in through login(), which waits until the support side has stored that
 * user's identity. It then drives the support service through synchronous wrappers: call() turns a
 * ZendeskCallback into a return value by idling the main looper until an answer arrives, and
 * requests(), myRequests() and createTicket() build on it. Started screens are read from the
 * application's queue, which nextStarted() pops one at a time.
 */
package app.support

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.download.EventBus
import app.event.LoginResultEvent
import app.resources.ResourceIds
import app.support2.ZendeskPopupManager
import app.webbridge.WebJsBridge
import com.fenreto.feature.support.choose_support_type.ChooseSupportTypeActivity
import com.fenreto.feature.support.request_list.RequestListActivityCustom
import com.fenreto.feature.webview.web.WebViewActivity
import com.google.firebase.auth.FirebaseAuth
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import zendesk.support.CreateRequest
import zendesk.support.LocalSupportService
import zendesk.support.Request
import zendesk.support.Support

/**
 * The support core as the app joins it: a signed-in user's identity reaches the support service, the
 * web page's open-or-create call makes one ticket per target, the ticket list shows the user's tickets,
 * the support-type dialog opens a ticket, and a support push raises a notification and the unread count.
 */
@RunWith(RobolectricTestRunner::class)
class SupportCoreTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Tests before this one in the JVM left their target -> ticket ids in the manager's memory; their service is gone. */
    @Before
    fun forgetEarlierTickets() {
        // Without this an open-or-create call could reuse an id from an earlier test and open it
        // instead of creating a ticket, which would break the one-ticket counts.
        ZendeskSupportManager.getRequestIdCache().clear()
        ZendeskSupportManager.getFaqRequestIdCache().clear()
    }

    /**
     * Runs the main looper (and lets background work run) until [done] holds, for up to 20 s: the account
     * helper may wait 15 s for an id token, on the four threads the app's own requests share.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check, so pending main-thread work runs at least
            // once even when the condition already holds. A timeout fails the test with an
            // AssertionError.
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    private fun jwt(claims: JSONObject): String {
        fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // An unsigned token: a base64url header with alg none, the claims as payload, and an empty
        // signature after the last dot.
        return part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + "."
    }

    /** Signs [uid] in and reports the login as the login screens do; waits until the service knows the user. */
    private fun login(uid: String) {
        FirebaseAuth.getInstance().signInWithCustomToken(jwt(JSONObject().put("uid", uid)))
        EventBus.post(LoginResultEvent(true))
        waitFor("identity of $uid") { identity() == uid }
    }

    private fun identity(): String? =
        app.getSharedPreferences("zendesk_standin", Context.MODE_PRIVATE).getString("identity", null)

    private fun <T> call(block: (ZendeskCallback<T>) -> Unit): T {
        var result: Result<T>? = null
        block(object : ZendeskCallback<T>() {
            override fun onSuccess(value: T) {
                result = Result.success(value)
            }

            override fun onError(error: ErrorResponse?) {
                result = Result.failure(Exception(error?.reason))
            }
        })
        // Success and failure both set result, so the wait ends either way. getOrThrow then
        // rethrows a failure with the service's reason as its message.
        waitFor("support service answer") { result != null }
        return result!!.getOrThrow()
    }

    /**
     * provider()!! throws a NullPointerException while no provider is set.
     */
    private fun requests() = Support.INSTANCE.provider()!!.requestProvider()

    /**
     * Any failure reads as an empty list.
     */
    private fun myRequests(): List<Request> = runCatching { call<List<Request>> { requests().getAllRequests(it) } }.getOrDefault(emptyList())

    private fun createTicket(subject: String): Request = call { cb ->
        requests().createRequest(CreateRequest().apply { this.subject = subject; description = "hi" }, cb)
    }

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun loginSetsTheSupportIdentitySoEachUserSeesOwnTickets() {
        login("user-a")
        // The ticket is created while user-a is the identity. user-b then sees no tickets, and
        // user-a, signed in again, sees exactly that one.
        createTicket("[M] [other] 1 A other")
        login("user-b")
        assertTrue(myRequests().isEmpty())
        login("user-a")
        assertEquals(1, myRequests().size)
    }

    @Test
    fun thePagesOpenFaqSupportCreatesOneTicketPerOrderAndOpensTheList() {
        login("user-a")
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_url", "http://127.0.0.1:9/webapp/order/1001")).setup().get()
        val bridge = shadowOf(page.binding.webView).getJavascriptInterface("ZalderoAndroid") as WebJsBridge
        // the page's openFaqSupport(subjectType, productIds, orderId, email, subjectEnum, contentEnum, isEdit)
        bridge.openFaqSupport("order", null, "1001", null, "web", null, "false")
        val list = startedList()
        val tickets = myRequests()
        assertEquals(1, tickets.size)
        // The subject carries the target type in brackets after the [M] prefix and ends with the
        // order id.
        assertTrue(tickets[0].subject!!.startsWith("[M] [order] "))
        assertTrue(tickets[0].subject!!.endsWith(" 1001"))
        // The list screen receives the new ticket's id, and the order id as its target.
        assertEquals(tickets[0].id, list.getStringExtra("requestId"))
        assertEquals("1001", list.getStringExtra("ticket_target_id"))

        // the second call for the same order finds that ticket
        bridge.openFaqSupport("order", null, "1001", null, "web", null, "false")
        assertEquals(tickets[0].id, startedList().getStringExtra("requestId"))
        assertEquals(1, myRequests().size)
    }

    /** Waits for the app to open the ticket list, passing over what else it started. */
    private fun startedList(): Intent {
        var list: Intent? = null
        waitFor("ticket list") {
            while (list == null) {
                val next = nextStarted() ?: break
                // Other started screens are dropped. When the queue runs dry the inner loop
                // breaks, and waitFor idles again before looking once more.
                if (next.component?.className == RequestListActivityCustom::class.java.name) list = next
            }
            list != null
        }
        return list!!
    }

    @Test
    fun openFaqSupportWithoutTargetFailsWithoutTicket() {
        login("user-a")
        var result: Boolean? = null
        // With an empty target id the call reports false and creates no ticket.
        ZendeskSupportManager.submitComment(true, "order", null, "", null, "web", null, false, false, null) { ok, _, _ -> result = ok }
        waitFor("answer") { result != null }
        assertFalse(result!!)
        assertTrue(myRequests().isEmpty())
    }

    @Test
    fun ticketListShowsOpenTicketsAndOpensChatAndSupportType() {
        login("user-a")
        val order = createTicket("[M] [order] 1 A 1001")
        createTicket("[M] [within_3_days] 1 A within_3_days")
        val closed = createTicket("[M] [product] 1 A 2002")
        // Marking the product ticket closed keeps it off the list.
        ZendeskSupportManager.myCloseTicketIds = hashMapOf(closed.id!! to closed.id!!)

        val activity = Robolectric.buildActivity(RequestListActivityCustom::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(ResourceIds.zs_request_list_recycler)
        waitFor("list rows") { (recycler.adapter?.itemCount ?: 0) > 0 }
        // one visible row, then the two spacer rows the list always ends with
        assertEquals(3, recycler.adapter!!.itemCount)
        // measure(0, 0) passes UNSPECIFIED specs. The layout at phone size then creates the view
        // holder for row 0.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(app.getString(com.fenreto.feature.support.R.string.support_ticket_type_order),
            row.findViewById<android.widget.TextView>(ResourceIds.zs_request_list_item_title).text.toString())
        // The ID shown is the target at the end of the subject, 1001, not the ticket's own id.
        assertEquals("ID: 1001", row.findViewById<android.widget.TextView>(ResourceIds.zs_request_list_item_id).text.toString())
        // Drains screens started during setup, so the chat screen opened by the click is the next
        // one queued.
        while (nextStarted() != null) Unit
        row.performClick()
        val chat = nextStarted()!!
        assertEquals(order.id, chat.getStringExtra("ticket_id"))

        activity.findViewById<View>(ResourceIds.zs_request_list_create_new_ticket_fab).performClick()
        assertEquals(ChooseSupportTypeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun supportTypeOtherOpensTheOtherTicket() {
        login("user-a")
        val activity: Activity = Robolectric.buildActivity(ChooseSupportTypeActivity::class.java).setup().get()
        // The screen shows its choices in a dialog once it is set up, so the latest dialog is the
        // one tapped.
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        dialog.findViewById<View>(ResourceIds.other).performClick()
        waitFor("other ticket") { myRequests().isNotEmpty() }
        assertTrue(myRequests()[0].subject!!.startsWith("[M] [other] "))
        waitFor("screen closed") { activity.isFinishing }
    }

    @Test
    fun supportPushRaisesNotificationPopupAndUnreadCount() {
        login("user-a")
        // The open screen gives the popup manager an activity to attach popups to, keyed by its
        // hashCode below.
        val screen = Robolectric.buildActivity(ChooseSupportTypeActivity::class.java).setup().get()
        val ticket = createTicket("[M] [order] 1 A 1001")
        // Seeds the manager's cache with the user's tickets before the agent comment, so the push
        // can count what is new.
        ZendeskSupportManager.updateRequests(myRequests(), false, null)
        LocalSupportService.addAgentComment(ticket.id!!, "Rina", "Pesanan sudah dikirim")
        // as PushUtil hands a support push over
        requests().getRequest(ticket.id!!, RequestPushCallback(ticket.id!!, "mid-1"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("notification") { notifications.allNotifications.isNotEmpty() }
        val cache = ZendeskSupportManager.requestDataCache[ticket.id]!!
        // size minus page must be 1: the single agent comment added after seeding.
        assertEquals(1, cache.size - cache.page)
        val popups = ZendeskPopupManager.getInstance().popupsByActivity.get(screen.hashCode())
        assertTrue(popups!!.containsKey(ticket.id))
    }
}
