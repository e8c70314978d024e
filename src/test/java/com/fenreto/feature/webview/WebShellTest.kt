/*
 * Drives the web shell screens, their page-facing bridge and the auth page under Robolectric, with
 * a local mock HTTP server standing in for the site the pages load. Activities are built either
 * from intents that events or the bridge cause to be started, or directly through the helpers. The
 * helpers then read the WebView's shadow for the URL last loaded, the script last evaluated and
 * the registered bridge object. Each test first acts through an event, the bridge or a lifecycle
 * step. It then idles the main looper and checks what was started, loaded or evaluated.
 */
package com.fenreto.feature.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import app.download.EventBus
import app.event.LogoutResultEvent
import app.event.WebLauncherTypeEvent
import app.event2.NormalWebEvent
import app.webbridge.R as WebR
import app.webbridge.WebJsBridge
import com.fenreto.feature.common.sharedpref.OnlyOnceEventListSharePref
import com.fenreto.feature.support.help_center.HelpCenterActivity
import com.fenreto.feature.support.request_list.RequestListActivityCustom
import com.fenreto.feature.webview.firebaseAuth.FirebaseAuthWebViewActivity
import com.fenreto.feature.webview.web.AuthTokenCallback
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.fenreto.feature.webview.web.WebViewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import prefs.NotificationPrefs

/**
 * The main web shell, the secondary page and the page's bridge window.ZalderoAndroid, driven the way
 * the app and the page drive them.
 */
@RunWith(RobolectricTestRunner::class)
class WebShellTest {
    /**
     * Read on each access so every test gets the application Robolectric set up for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fresh server per test instance, started before and shut down after each test, so queued
     * responses and recorded requests never carry over.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * setClass pins the component, so intents recorded from events or from other activities can be
     * replayed as is; setup() takes the activity through create, start and resume before it is
     * returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /**
     * Defaults to a page on the mock server, so any request the activity makes stays on this
     * machine.
     */
    private fun page(url: String = server.url("/webapp/page").toString()) =
        open(WebViewActivity::class.java, Intent().putExtra("web_url", url))

    private fun web(activity: WebViewActivity): ShadowWebView = shadowOf(activity.binding.webView)

    /**
     * The bridge is looked up by the name the page calls it by; the cast fails if another object
     * is registered under that name.
     */
    private fun bridge(activity: WebViewActivity) = web(activity).getJavascriptInterface("ZalderoAndroid") as WebJsBridge

    /**
     * Starts can be posted rather than made at once, so the main looper is idled first. An
     * activity's own starts are recorded on its shadow, while starts made through the application
     * context land on the application's shadow, hence the fallback.
     */
    private fun nextStarted(activity: Activity): Intent? {
        ShadowLooper.idleMainLooper()
        return shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
    }

    /**
     * A bare subframe GET with no headers, enough for shouldInterceptRequest to decide on the URL
     * alone.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun webLinkOpensTheMainShellWhichLoadsThePageFromThisMachine() {
        // The link carries zalderoNativeBack=true plus an ordinary tab=1 parameter, to show which
        // of the two survive into the loaded URL.
        val link = server.url("/webapp/shop?zalderoNativeBack=true&tab=1").toString()
        EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(link))
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainWebViewActivity::class.java.name, started.component?.className)

        val main = open(MainWebViewActivity::class.java, started)
        // The shell strips zalderoNativeBack and keeps tab=1, so the page loads with the query
        // reduced to tab=1 alone.
        assertEquals(server.url("/webapp/shop?tab=1").toString(), web(main).lastLoadedUrl)
        assertEquals("android", web(main).lastAdditionalHttpHeaders["X-Device-Platform"])

        // the web app's scripts are fetched by the shell from the server, with the app's headers
        server.enqueue(MockResponse().setHeader("Content-Type", "application/javascript").setBody("start()"))
        // The response must be queued before the intercept call, because the shell fetches the
        // script from the server synchronously inside it.
        val script = web(main).webViewClient.shouldInterceptRequest(main.binding.webView, get(server.url("/webapp/_nuxt/app.js").toString()))
        assertEquals("start()", script!!.data.reader().readText())
        assertEquals("android", server.takeRequest().getHeader("X-Device-Platform"))
        // Paths outside the web app's script folder return null, which leaves the WebView to load
        // them itself.
        assertNull(web(main).webViewClient.shouldInterceptRequest(main.binding.webView, get(server.url("/api/v1/x").toString())))
    }

    @Test
    fun withoutALinkTheShellLoadsTheShopAndATicketPushOpensTheTicketList() {
        // No web_url extra is given, so the shell falls back to its default shop page. The request
        // id extra on its own is enough to start the ticket list.
        val main = open(MainWebViewActivity::class.java, Intent().putExtra("key_request_id", "42").putExtra("key_message_id", "m1"))
        assertEquals("https://shop.example/webapp/shop", web(main).lastLoadedUrl)
        val tickets = nextStarted(main)!!
        assertEquals(RequestListActivityCustom::class.java.name, tickets.component?.className)
        assertEquals("42", tickets.getStringExtra("requestId"))
        assertEquals("push", tickets.getStringExtra("from"))
    }

    @Test
    fun backIsHandedToThePageAndASecondQuickBackLeavesAFailedShell() {
        val main = open(MainWebViewActivity::class.java, Intent().putExtra("web_url", server.url("/webapp/shop").toString()))
        main.onBackPressed()
        // While no error is shown, back is not handled natively but is evaluated as the page's
        // appGoBack() function.
        assertEquals("javascript:appGoBack()", web(main).lastEvaluatedJavascript)

        // Showing the error layout by hand makes the shell treat the page as failed, which
        // switches back to the press-twice-to-exit path.
        main.binding.errorLayout.visibility = View.VISIBLE
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(app.getString(WebR.string.web_exit_app_toast), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun gettersAnswerThePage() {
        val bridge = bridge(page())
        assertEquals(app.packageName, bridge.getPackageName())
        assertEquals("android", JSONObject(bridge.getHttpHeaders()).getString("X-Device-Platform"))
        val config = JSONObject(bridge.getFirebaseRemoteConfig(arrayOf("first_page_url")))
        // Only the requested key comes back, so the answer's key list equals the array passed in.
        assertEquals(listOf("first_page_url"), config.keys().asSequence().toList())
        // the volume is still answered once the page's activity is gone
        assertEquals("0", WebJsBridge(java.lang.ref.WeakReference<Activity>(null)).getCurrentVolume())
    }

    @Test
    fun callbacksThePageRegistersAreCalledBack() {
        val controller = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_url", server.url("/webapp/page").toString())).setup()
        val page = controller.get()
        // Registers the names of the page functions to call on restart and on stop; they are
        // called as javascript: URLs from the activity's lifecycle.
        bridge(page).setStartStop("pageRestart", "pageStop")
        controller.pause().stop()
        assertEquals("javascript:pageStop()", web(page).lastEvaluatedJavascript)
        controller.restart()
        assertEquals("javascript:pageRestart()", web(page).lastEvaluatedJavascript)

        // logged out, the user info goes to the page's callback at once
        bridge(page).loadLoginUserInfo("onUser")
        // The answer has the form javascript:onUser('{...}'), so the JSON is cut out between the
        // opening (' and the closing ').
        val answer = web(page).lastEvaluatedJavascript
        assertTrue(answer, answer.startsWith("javascript:onUser('{"))
        assertFalse(JSONObject(answer.substringAfter("('").substringBeforeLast("')")).getBoolean("isLogin"))
        // a token answer goes to the page's callback too, not to a function named after the bridge key
        AuthTokenCallback(page, NormalWebEvent("key", NormalWebEvent.EventType.GetIdToken, "onToken")).invoke("tok", "ok")
        // The token answer is only checked after idling, which lets any work the callback posted
        // to the main looper run first.
        ShadowLooper.idleMainLooper()
        assertTrue(web(page).lastEvaluatedJavascript.startsWith("javascript:onToken('{"))
    }

    @Test
    fun navigationOpensAndClosesWindows() {
        val page = page()
        val bridge = bridge(page)
        bridge.openNewWebWindow("https://shop.example/webapp/item")
        val window = nextStarted(page)!!
        assertEquals(WebViewActivity::class.java.name, window.component?.className)
        assertEquals("https://shop.example/webapp/item", window.getStringExtra("web_url"))

        // With an empty URL nothing is started, while with a URL the main shell is started with
        // destroy set to true.
        bridge.backToMainWindow("true", "")
        assertNull(nextStarted(page))
        bridge.backToMainWindow("true", "https://shop.example/webapp/cart")
        val main = nextStarted(page)!!
        assertEquals(MainWebViewActivity::class.java.name, main.component?.className)
        assertTrue(main.getBooleanExtra("destroy", false))

        // The parts are joined and percent-encoded: "a&b " and "#1" give "a&b #1", which becomes
        // a%26b%20%231, with the space as %20 rather than a plus sign.
        bridge.openWhatsappAndSendMessage("5511", arrayOf("a&b ", "#1"), null)
        assertEquals("https://wa.me/5511?text=a%26b%20%231", nextStarted(page)!!.dataString)

        // events of another page's bridge are not this page's
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent("another", NormalWebEvent.EventType.Finish))
        // The Finish event carries the key "another", which differs from this page's bridge key,
        // so the page keeps running.
        assertFalse(page.isFinishing)
        bridge.closeWebWindow()
        assertTrue(page.isFinishing)
        // signing out closes the pages
        val other = page()
        // A successful logout result finishes open pages, checked here on a freshly opened one.
        EventBus.post(LogoutResultEvent::class.java, LogoutResultEvent(true))
        assertTrue(other.isFinishing)
    }

    @Test
    fun supportEntryOpensTheHelpCentre() {
        val page = page()
        bridge(page).openFaqSupportHelperCenter()
        assertEquals(HelpCenterActivity::class.java.name, nextStarted(page)!!.component?.className)
    }

    @Test
    fun placeOrderIsReportedAndTheFirstOnlyOnce() {
        val bridge = bridge(page())
        // Two orders with different ids: each one logs place_order, but only the first logs
        // first_place_order.
        bridge.sendPlaceOrderEvent("{\"order_id\":\"7\"}")
        bridge.sendPlaceOrderEvent("{\"order_id\":\"8\"}")
        val names = FirebaseAnalytics.getInstance(app).loggedEvents.map { it.name }
        assertEquals(1, names.count { it == "first_place_order" })
        assertEquals(2, names.count { it == "place_order" })
        // The once-only event name is recorded in shared preferences, which is what keeps later
        // orders from logging it again.
        assertTrue(NotificationPrefs.get<String>(OnlyOnceEventListSharePref::class.java).contains("first_place_order"))
    }

    @Test
    fun webLinksOpenTheMainShellUnlessASecondWindowIsAllowed() {
        // a second window needs a signed-in user: logged out it opens as the main page
        EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent("https://shop.example/webapp/a?newWindow=true"))
        // The start is posted, so the looper must run before the application's shadow holds the
        // intent.
        ShadowLooper.idleMainLooper()
        val first = shadowOf(app).nextStartedActivity
        assertEquals(MainWebViewActivity::class.java.name, first.component?.className)
        assertFalse(first.getBooleanExtra("new_window", false))
        // the native login link with no live main page opens the bare main page
        EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent("https://shop.example/app/login/native"))
        ShadowLooper.idleMainLooper()
        val second = shadowOf(app).nextStartedActivity
        assertEquals(MainWebViewActivity::class.java.name, second.component?.className)
        // The main shell is opened with no web_url extra, so it loads its default page.
        assertNull(second.getStringExtra("web_url"))
    }

    @Test
    fun firebaseAuthPageLoadsItsLinkAndClosesOnAnyOther() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://auth-project.firebaseapp.example/__/auth/handler?state=1"))
            .setPackage(app.packageName)
        // The handler is resolved through the manifest's intent filters, since the intent names
        // only a package and not a class.
        val handler = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(FirebaseAuthWebViewActivity::class.java.name, handler)
        val auth = Robolectric.buildActivity(FirebaseAuthWebViewActivity::class.java, link).setup().get()
        assertEquals(link.dataString, shadowOf(auth.binding.webView).lastLoadedUrl)

        val other = Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/"))
        // A link outside the auth host makes the activity finish during setup, without loading
        // anything.
        assertTrue(Robolectric.buildActivity(FirebaseAuthWebViewActivity::class.java, other).setup().get().isFinishing)
    }
}
