package com.fenreto.feature.support.support

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.support.ZendeskSupportManager
import app.support.openFaqSupport
import app.resources.R as AppR
import app.network2.ApiClient
import app.download.EventBus
import app.event.LoginResultEvent
import com.fenreto.feature.login.customToken
import com.fenreto.feature.login.idleMainUntil
import com.google.firebase.auth.FirebaseAuth
import com.fenreto.feature.support.request_list.RequestListActivityCustom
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
import org.robolectric.Shadows.shadowOf
import zendesk.support.CommentsResponse
import zendesk.support.LocalSupportService
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import java.time.Duration

/**
 * The support chat (job 1) with the FAQ flow (job 10): a ticket opened for "other" questions shows
 * the bundled flow's questions, a tapped question gets its answer, and after the switch to a person
 * (job 14) typed text reaches the ticket.
 */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path!!.startsWith("/support/resellers_info") ->
                    MockResponse().setBody("""{"code":200,"data":{"has_related_products":false,"related_order_count":0}}""")
                request.path!!.startsWith("/support/manual_work_time") -> MockResponse().setBody(
                    """{"in_time_success":"Agen kami akan segera membalas","in_time_failed":"Gagal menghubungkan agen",""" +
                        """"no_in_time_success":"Agen kami akan membalas pada jam kerja","no_in_time_failed":"Gagal menghubungkan agen",""" +
                        """"no_in_time_replay":"","business_time":[]}"""
                )
                request.path!!.startsWith("/support/ticket/switch_to_manual") -> MockResponse().setBody("\"200\"")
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
    }

    @After
    fun tearDown() {
        server.shutdown()
        ApiClient.apiBaseUrl = System.getProperty("zaldero.apiBaseUrl")
    }

    @Test
    fun otherTicketAnswersATappedQuestionThenPassesTypedTextToAPerson() {
        var opened: String? = null
        runBlocking {
            openFaqSupport(false, null, "other", "other", null, null, null, "test", false, false) { ok, _, id ->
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
        val activity = Robolectric.buildActivity(SupportActivity::class.java, intent).setup().get()
        idle()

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
        // sent to the ticket.
        activity.presenter.transferToManual("other", "other")
        idle()
        val edit = activity.findViewById<EditText>(AppR.id.support_input_edit)
        assertTrue("the input bar shows after the switch", edit != null && edit.isShown)
        edit.setText("Halo, saya butuh bantuan")
        activity.findViewById<View>(AppR.id.support_input_send).performClick()
        idle()
        assertTrue(comments(ticketId).any { it.contains("Halo, saya butuh bantuan") })
    }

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

    private fun comments(ticketId: String): List<String> {
        var bodies: List<String> = emptyList()
        LocalSupportService.getComments(ticketId, object : ZendeskCallback<CommentsResponse>() {
            override fun onSuccess(result: CommentsResponse) {
                bodies = result.comments.map { it.body ?: "" }
            }

            override fun onError(error: ErrorResponse?) {}
        })
        idle()
        return bodies
    }

    private fun idle() {
        // Work runs on IO threads and comes back to the main looper; a few rounds let it settle.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(30)
        }
    }

    private fun texts(view: View): List<String> = ArrayList<String>().also { collect(view, it) }

    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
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
}
