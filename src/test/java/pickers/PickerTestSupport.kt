/*
 * Shared helpers for the picker tests: they point the app's API at a local MockWebServer, open a
 * routed screen for a result from a throwaway host, wait on the main looper, and lay out and read
 * lists. startServer sets a process-wide base URL, so it must run before the screen that sends the
 * requests is opened.
 */
package pickers

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.network2.ApiClient
import appcontext.AppContextHolder
import nav.routes.RouteNavigator
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (and its clock) until done() holds, at most timeoutMs. */
fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
        // idleFor advances the looper clock by 50 ms so delayed posts come due. The sleep gives
        // network and worker threads time to deliver their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** A local server answering each request with reply(path); the app's API base URL points at it. */
fun startServer(reply: (RecordedRequest) -> String): MockWebServer {
    val server = MockWebServer()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setBody(reply(request))
    }
    server.start()
    ApiClient.apiBaseUrl = server.url("/").toString()
    return server
}

/** Opens route path for a result from a host screen, as the support chat does, and starts it. */
fun <T : Activity> openForResult(path: String, requestCode: Int): T {
    val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    RouteNavigator.buildPostcard(path).navigation(host, requestCode)
    // The host only records the launch; the routed intent is taken from that record and built
    // directly.
    val started: Intent = shadowOf(host).nextStartedActivityForResult.intent
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(started.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, started).setup().get()
}

/** Lays a list out at phone size so its rows exist as child views. */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

fun texts(view: View): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

val app get() = RuntimeEnvironment.getApplication()
