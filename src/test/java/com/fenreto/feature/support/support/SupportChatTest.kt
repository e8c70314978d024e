package com.fenreto.feature.support.support

import android.Manifest
import android.webkit.WebView
import app.support.binder.WebItemDelegate
import app.list.BaseListFragment
import com.fenreto.feature.support.order.OrderSelectActivity
import zendesk.support.Request
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.support.ZendeskSupportManager
import app.support.SupportUtil
import app.support.openFaqSupport
import app.support.database.StorageManager
import com.fenreto.feature.support.network.response.SupportManualWorkTimeConfig
import app.support.database.ObjectBoxHolder
import com.fenreto.feature.database.data.SupportEntity
import app.resources.R as AppR
import app.resources.ResourceIds
import app.network2.ApiClient
import app.download.EventBus
import app.event.LoginResultEvent
import com.fenreto.feature.login.customToken
import services.idleMainUntil
import com.google.firebase.auth.FirebaseAuth
import com.fenreto.feature.support.request_list.RequestListActivityCustom
import com.fenreto.feature.support.product.ProductSelectActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.luck.picture.lib.PictureSelectorActivity
import faq.config.RemoteConfigHelper
import pickers.layOut
import zendesk.support.CommentResponse
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zendesk.support.CommentsResponse
import zendesk.support.LocalSupportService
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The support chat (job 1) with the FAQ flow (job 10): a ticket opened for "other" questions shows
 * the bundled flow's questions, a tapped question gets its answer, and after the switch to a person
 * (job 14) typed text and a picked picture reach the ticket. An answer rated useful offers to end the
 * chat, which rates and closes the ticket; a person's chat on a product sends the product picked in
 * the product picker (job 6) as a card, and an agent's web card opens the order picker (job 5), whose
 * picked order gets a ticket of its own.
 */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {

    private val server = MockWebServer()

    /** Whether the user has products the reseller service relates to support; the chat offers the product picker only then. */
    private var relatedProducts = false

    /** The chats this test opened; each polls its ticket by id until it is destroyed, and the next test's ticket has the same id. */
    private val chats = ArrayList<ActivityController<SupportActivity>>()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path!!.startsWith("/support/resellers_info") ->
                    MockResponse().setBody("""{"code":200,"data":{"has_related_products":$relatedProducts,"related_order_count":0}}""")
                request.path!!.startsWith("/support/manual_work_time") -> MockResponse().setBody(
                    """{"in_time_success":"Agen kami akan segera membalas","in_time_failed":"$WORK_TIME_FAILED",""" +
                        """"no_in_time_success":"Agen kami akan membalas pada jam kerja","no_in_time_failed":"Gagal menghubungkan agen",""" +
                        """"no_in_time_replay":"","business_time":[]}"""
                )
                request.path!!.startsWith("/order/list") -> MockResponse().setBody("""{"code":0,"data":{"items":[{"id":1,"combined_key":"K1","total_price":150000}]}}""")
                request.path!!.startsWith("/support/ticket/") -> MockResponse().setBody("\"200\"")
                request.path!!.startsWith("/api/v1/cart") -> MockResponse().setBody(
                    """{"code":0,"data":{"available":[{"shop_id":"s","products":[{"code":"C1","title":"Topi","status":1,"stock":4,""" +
                        """"cover_image":"${server.url("/img/topi.jpg")}","current_price":20000,"cost_price":15000}]}],"unavailable":[]}}"""
                )
                else -> MockResponse().setBody("""{"code":200,"data":null}""")
            }
        }
        server.start()
        ApiClient.apiBaseUrl = server.url("/").toString()
        // A signed-in user, as the login screens leave it: the app hands the identity to the support service.
        FirebaseAuth.getInstance().signInWithCustomToken(customToken("user-1"))
        EventBus.post(LoginResultEvent(true))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zendesk_standin", Context.MODE_PRIVATE)
        idleMainUntil { prefs.getString("identity", null) == "user-1" }
        // Tests before this one in the JVM left their target -> ticket ids in the manager's memory; their service is gone.
        ZendeskSupportManager.getRequestIdCache().clear()
        ZendeskSupportManager.getFaqRequestIdCache().clear()
        // So do the closed ids, the last chat's ticket and the chat's local messages, all by ticket id;
        // each test's service numbers its tickets afresh.
        ZendeskSupportManager.myCloseTicketIds = HashMap()
        SupportPresenter.sessionTicketId = null
        SupportPresenter.sessionSticky = false
        ObjectBoxHolder.boxStore.boxFor(SupportEntity::class.java).query().build().remove()
        // The switch to a person reads the work-time texts that the app fetches once a day and keeps in
        // memory and storage; earlier tests' servers answered that fetch with other bodies.
        SupportUtil.configLoading = false
        SupportUtil.loadManualWorkTimeConfig()
        idleMainUntil {
            StorageManager.getInstance().get<SupportManualWorkTimeConfig>("MANUAL_WORK_TIME_CONFIG_KEY")?.in_time_failed == WORK_TIME_FAILED &&
                SupportUtil.manualWorkTimeConfig?.in_time_failed == WORK_TIME_FAILED
        }
    }

    @After
    fun tearDown() {
        chats.forEach { it.close() }
        server.shutdown()
        ApiClient.apiBaseUrl = System.getProperty("zaldero.apiBaseUrl")
    }

    @Test
    fun otherTicketAnswersATappedQuestionThenPassesTypedTextToAPerson() {
        val (activity, ticketId) = openOtherTicket()

        // The bundled flow's questions for "other" tickets.
        val question = "Bagaimana cara mengubah nomor telepon?"
        assertTrue(texts(activity.binding.supportSupportList).contains(question))

        clickable(findText(activity.binding.supportSupportList, question)!!).performClick()
        idle()

        // The question's answer is shown and sent to the ticket as a comment.
        val answer = "Nomor telepon dapat diubah di halaman Akun, lalu Ubah nomor telepon."
        assertTrue(activity.adapter.items.any { it.faqAnswer?.text == answer })
        assertTrue(comments(ticketId).any { it.contains(answer) })

        // Asking for a person: once the service accepts, the input bar shows, and typed text is
        // sent to the ticket; an empty message is not.
        switchToPerson(activity, "other")
        val edit = activity.findViewById<EditText>(AppR.id.support_input_edit)
        assertTrue("the input bar shows after the switch", edit != null && edit.isShown)
        val sent = comments(ticketId).size
        edit.setText("  ")
        activity.findViewById<View>(AppR.id.support_input_send).performClick()
        idle()
        assertEquals(sent, comments(ticketId).size)
        assertEquals("", edit.text.toString())
        edit.setText("Halo, saya butuh bantuan")
        activity.findViewById<View>(AppR.id.support_input_send).performClick()
        idle()
        assertTrue(comments(ticketId).any { it.contains("Halo, saya butuh bantuan") })
    }

    @Test
    fun aPersonGetsAPickedPictureAsAnAttachedComment() {
        val (activity, ticketId) = openOtherTicket()
        switchToPerson(activity, "other")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.findViewById<View>(AppR.id.support_input_picture_iv).performClick()
        idle()
        // The picture selector asks the system's document picker, which hands back one photo.
        val selector = Robolectric.buildActivity(PictureSelectorActivity::class.java, started(PictureSelectorActivity::class.java)).setup().get()
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "foto_bukti.png")
        photo.writeBytes(java.util.Base64.getDecoder().decode(PNG_1X1))
        shadowOf(selector).receiveResult(shadowOf(selector).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()

        val withPicture = commentsOf(ticketId).filter { !it.attachments.isNullOrEmpty() }
        assertEquals(1, withPicture.size)
        assertEquals("foto_bukti.png", withPicture[0].attachments!![0].fileName)
    }

    @Test
    fun anAnswerRatedUsefulLeadsToClosingWithARating() {
        val (activity, ticketId) = openOtherTicket()
        val list = activity.binding.supportSupportList
        clickable(findText(list, "Bagaimana cara mengubah nomor telepon?")!!).performClick()
        idle()
        // Rated useful, the answer's choices go and the flow's offer to finish reaches the ticket.
        clickable(findText(list, "Membantu")!!).performClick()
        idle()
        assertTrue(activity.adapter.items.none { it.faqAnswer?.showFeedback == true })
        assertTrue(comments(ticketId).last().contains("Sudah menemukan jawaban?"))

        // The rating form's "like" link, pointed at this machine.
        val config = FirebaseRemoteConfig.getInstance()
        RemoteConfigHelper.instance
        val defaults = config.all.mapValues { it.value.asString() }
        config.setDefaultsAsync(defaults + ("faq_like_link_url" to server.url("/").toString() + "rate?wo={ticket.id}&at={position}"))
        try {
            // The offer's link asks to end the chat; ending asks for a rating first.
            val offer = findText(list) { it.startsWith("Sudah menemukan jawaban?") } as TextView
            (offer.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(offer)
            idle()
            clickable(findText(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(AppR.string.support_dialog_close_end))!!).performClick()
            idle()
            val rate = ShadowDialog.getLatestDialog()
            rate.findViewById<View>(ResourceIds.support_dialog_rate_agree_fl).performClick()
            rate.findViewById<View>(ResourceIds.support_dialog_rate_submit).performClick()
            idle()
        } finally {
            config.setDefaultsAsync(defaults)
        }

        // The rating and the closed state reach the reseller service for this ticket; the chat ends.
        assertTrue(nextRequest("/rate").path!!.startsWith("/rate?wo=$ticketId&at=dialog_"))
        assertEquals("ticket_id=$ticketId&state=closed", nextRequest("/support/ticket/state").body.readUtf8())
        assertTrue(activity.isFinishing)
        assertTrue(ZendeskSupportManager.getCloseTicketMap().containsKey(ticketId))
    }

    @Test
    fun theProductButtonOfAPersonsChatSendsThePickedProductsCard() {
        relatedProducts = true
        val (activity, ticketId) = openTicket("P1", "product")
        switchToPerson(activity, "product", "P1")
        // The switch names the ticket's target to the reseller service.
        assertTrue(nextRequest("/support/ticket/switch_to_manual").body.readUtf8().contains("&session_id=P1&"))
        // The input bar's other-product button opens the product picker for a result.
        activity.findViewById<View>(AppR.id.support_input_other_product).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SupportActivity.REQUEST_SELECT_PRODUCT, pick.requestCode)

        val picker = Robolectric.buildActivity(ProductSelectActivity::class.java, pick.intent).setup().get()
        pickOnlyRow(picker.products[0].fragment)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()

        // The picked product's card is shown and sent to the ticket.
        assertTrue(activity.adapter.items.any { it.product?.productId == "C1" })
        assertTrue(comments(ticketId).last().contains("\"product_id\":\"C1\""))
    }

    @Test
    fun theOrderButtonOfAnAgentsCardOpensANewTicketForThePickedOrder() {
        val (activity, ticketId) = openOtherTicket()
        // An agent's reply can carry a web card; its page asks for the order picker.
        val card = """{"msg_id":"web_1","msg_state":"success","msg_user":{"user_name":"","user_type":"faq_auto"},""" +
            """"msg_time":${System.currentTimeMillis()},"msg_type":"web_view","msg_flow":"","msg_manual":0,"msg_input_hint":"",""" +
            """"msg_web":{"web_url":"${server.url("/card")}","web_width":300,"web_height":200,"web_rate":0.8}}"""
        LocalSupportService.addAgentComment(ticketId, "Admin", "[faq_automat_reply][web]$card")
        var web: WebView? = null
        // The chat's 5 s poll picks the reply up.
        pickers.idleUntil { web = findWebView(activity.binding.supportSupportList); web != null }
        val bridge = shadowOf(web!!).getJavascriptInterface("ZalderoAndroid") as WebItemDelegate.JsBridge
        // The signed-in user goes to a page on one of the support's own hosts, and to no other.
        val client = shadowOf(web!!).webViewClient
        client.onPageStarted(web, server.url("/card").toString(), null)
        assertEquals("", bridge.getLoginUserInfo())
        client.onPageStarted(web, "https://test.store.example/card", null)
        assertTrue(bridge.getLoginUserInfo().contains("\"isLogin\""))
        bridge.openOrder()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SupportActivity.REQUEST_SELECT_ORDER, pick.requestCode)

        val picker = Robolectric.buildActivity(OrderSelectActivity::class.java, pick.intent).setup().get()
        pickOnlyRow(picker.tabs[0].listFragment)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()

        // The picked order gets a ticket of its own and the chat ends.
        assertTrue(activity.isFinishing)
        val newTicket = requests().single { it.id != ticketId }.id!!
        assertTrue(comments(newTicket).first().contains("\"ticket_object\":\"K1\""))
    }

    private fun requests(): List<Request> {
        var found: List<Request> = emptyList()
        LocalSupportService.getAllRequests(object : ZendeskCallback<List<Request>>() {
            override fun onSuccess(result: List<Request>) {
                found = result
            }

            override fun onError(error: ErrorResponse?) {}
        })
        idle()
        return found
    }

    private fun findWebView(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
        return null
    }

    /** Waits for the picker list's one served row and taps it. */
    private fun pickOnlyRow(list: BaseListFragment) {
        pickers.idleUntil { list.adapter.items.size == 1 }
        layOut(list.getRecyclerView())
        list.getRecyclerView().getChildAt(0).performClick()
    }

    /** The switch runs off the main thread; the input bar shows once it has gone through. */
    private fun switchToPerson(activity: SupportActivity, type: String, target: String = type) {
        activity.presenter.transferToManual(type, target)
        pickers.idleUntil { activity.findViewById<View>(AppR.id.support_input_edit)?.isShown == true }
        idle()
    }

    private fun openOtherTicket() = openTicket("other", "other")

    /** Opens the ticket for [target] as the app does and returns its chat, with the ticket's id. */
    private fun openTicket(target: String, type: String): Pair<SupportActivity, String> {
        var opened: String? = null
        runBlocking {
            openFaqSupport(false, null, target, type, null, null, null, "test", false, false) { ok, _, id ->
                if (ok) opened = id
            }
        }
        idle()
        val ticketId = requireNotNull(opened)
        // The new ticket opens through the ticket list, which hands on to the chat and, asked not
        // to show the list first, closes.
        val list = Robolectric.buildActivity(RequestListActivityCustom::class.java, started(RequestListActivityCustom::class.java)).setup().get()
        assertTrue(list.isFinishing)
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(ticketId, intent.getStringExtra("ticket_id"))
        val activity = Robolectric.buildActivity(SupportActivity::class.java, intent).also { chats.add(it) }.setup().get()
        idle()
        return activity to ticketId
    }

    /** The next request that reached the server under [prefix]; the app's own requests are passed over. */
    private fun nextRequest(prefix: String): RecordedRequest =
        generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.first { it.path!!.startsWith(prefix) }

    /** The last intent the app started for [target]. */
    private fun started(target: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        while (true) {
            val next = app.nextStartedActivity ?: break
            if (next.component?.className == target.name) found = next
        }
        return requireNotNull(found) { "nothing started ${target.name}" }
    }

    private fun comments(ticketId: String): List<String> = commentsOf(ticketId).map { it.body ?: "" }

    private fun commentsOf(ticketId: String): List<CommentResponse> {
        var found: List<CommentResponse> = emptyList()
        LocalSupportService.getComments(ticketId, object : ZendeskCallback<CommentsResponse>() {
            override fun onSuccess(result: CommentsResponse) {
                found = result.comments
            }

            override fun onError(error: ErrorResponse?) {}
        })
        idle()
        return found
    }

    private fun idle() {
        // Work runs on IO threads and comes back to the main looper; a few rounds let it settle.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(30)
        }
    }

    private fun texts(view: View): List<String> = ArrayList<String>().also { collect(view, it) }

    private fun findText(view: View, text: String): View? = findText(view) { it == text }

    private fun findText(view: View, match: (String) -> Boolean): View? {
        if (view is TextView && match(view.text.toString())) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The view itself or the nearest parent that takes taps. */
    private fun clickable(view: View): View {
        var current: View = view
        while (!current.hasOnClickListeners()) current = current.parent as View
        return current
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private companion object {
        const val WORK_TIME_FAILED = "Gagal menghubungkan agen"

        /** A 1x1 PNG. */
        const val PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
    }
}
