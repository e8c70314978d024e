/*
 * Calls openGooglePlayRate through the ZalderoAndroid bridge with a callback name, waits until the
 * WebView evaluates that callback, then checks the analytics event the flow logged on its error
 * path.
 */
package media

import android.content.Intent
import app.webbridge.WebJsBridge
import com.fenreto.feature.webview.web.WebViewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import services.idleMainUntil

/** The page asks for a Play rating (openGooglePlayRate): the review flow runs and the page hears when it ends. */
@RunWith(RobolectricTestRunner::class)
class PlayReviewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun thePageIsCalledBackWhenTheReviewFlowEnds() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_url", "https://shop.example/webapp/page")).setup().get()
        val web = shadowOf(page.binding.webView)
        (web.getJavascriptInterface("ZalderoAndroid") as WebJsBridge).openGooglePlayRate("onRated")

        // The callback is called with no arguments.
        idleMainUntil { web.lastEvaluatedJavascript == "javascript:onRated()" }
        // single fails if open_google_play_rate was logged zero times or more than once.
        val rate = FirebaseAnalytics.getInstance(app).loggedEvents.single { it.name == "open_google_play_rate" }.params!!
        // no Play Store on this device: the real review library ends the flow at its info request
        assertEquals("error", rate.getString("type"))
        // msg begins with step2: followed by the exception text with code -1.
        assertTrue(rate.getString("msg")!!, rate.getString("msg")!!.startsWith("step2:com.google.android.play.core.review.ReviewException: -1"))
    }
}
