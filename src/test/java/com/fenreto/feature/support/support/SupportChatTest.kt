package com.fenreto.feature.support.support

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.support.openFaqSupport
import appcontext.AppContextHolder
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import zendesk.core.JwtIdentity
import zendesk.core.Zendesk
import zendesk.support.CommentsResponse
import zendesk.support.LocalSupportService
import zendesk.support.Support
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import java.time.Duration

/**
 * The support chat (job 1) with the FAQ flow (job 10): a ticket opened for "other" questions shows
 * the bundled flow's questions, and a tapped question gets its answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportChatTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path!!.startsWith("/support/resellers_info") ->
                    MockResponse().setBody("""{"code":200,"data":{"has_related_products":false,"related_order_count":0}}""")
                else -> MockResponse().setBody("""{"code":200,"data":null}""")
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.application.set(app)
        FirebaseApp.initializeApp(app)
        AppContextHolder.packageName.set(app.packageName)
        AppContextHolder.baseUrl.set(server.url("/").toString())
        Zendesk.INSTANCE.init(app, "https://support.example", "app", "client")
        Support.INSTANCE.init(Zendesk.INSTANCE)
        Zendesk.INSTANCE.setIdentity(JwtIdentity("user-1"))
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun otherTicketShowsTheFlowsQuestionsAndAnswersATappedOne() {
        var opened: String? = null
        runBlocking {
            openFaqSupport(false, null, "other", "other", null, null, null, "test", false, false) { ok, _, id ->
                if (ok) opened = id
            }
        }
        idle()
        val ticketId = requireNotNull(opened)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SupportActivity::class.java).putExtra("ticket_id", ticketId)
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
        var bodies: List<String> = emptyList()
        LocalSupportService.getComments(ticketId, object : ZendeskCallback<CommentsResponse>() {
            override fun onSuccess(result: CommentsResponse) {
                bodies = result.comments.map { it.body ?: "" }
            }

            override fun onError(error: ErrorResponse?) {}
        })
        idle()
        assertTrue(bodies.toString(), bodies.any { it.contains(answer) })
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
