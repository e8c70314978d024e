/*
 * Opens the main web shell on a local mock server and calls its JavaScript bridge directly, as a
 * page's script would, to save pictures and video. The server answers every path with a body that
 * names the path, so each download has its own bytes; only "/missing.png" gets a 404. Each test
 * builds a fresh shell and calls a bridge method. It then waits on the main looper for a dialog, a
 * started activity, a toast or a logged analytics event. Only after that does it check the content
 * resolver's recorded inserts or the image cache directory.
 */
package media

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.provider.MediaStore
import android.view.View
import app.picker.ShareSelectDialog
import app.resources3.ShopCache
import app.webbridge.R as WebR
import app.webbridge.ResourceIds
import app.webbridge.WebJsBridge
import com.fenreto.feature.share.ShareActivity
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.google.firebase.analytics.FirebaseAnalytics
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import services.idleMainUntil
import java.io.File

/**
 * A page in the main web shell saves pictures and a video from this machine into the gallery through
 * the bridge, then the share sheet opens with what was saved.
 */
@RunWith(RobolectricTestRunner::class)
class SaveFromPageTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/missing.png") MockResponse().setResponseCode(404).setBody("not here")
                else MockResponse().setBody("bytes of ${request.path}")
        }
        server.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Gives the image cache directory file-system stats with free blocks, so a free-space
        // query on that path reports room.
        ShadowStatFs.registerStats(ShopCache.instance.imageSaveCacheDir, 100_000, 100_000, 100_000)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Points the shell at the server's detail page through the "web_url" extra; setup() takes the
     * activity through create, start and resume.
     */
    private fun shell(): MainWebViewActivity = Robolectric.buildActivity(MainWebViewActivity::class.java,
        Intent(app, MainWebViewActivity::class.java).putExtra("web_url", server.url("/webapp/detail").toString())).setup().get()

    /**
     * The bridge is the object the shell registered on its WebView under this name, so calling it
     * here reaches the same code a page's script would.
     */
    private fun bridge(page: MainWebViewActivity) =
        shadowOf(page.binding.webView).getJavascriptInterface("ZalderoAndroid") as WebJsBridge

    /**
     * Every insert recorded since the test began, kept only where the target URI is the given
     * gallery collection.
     */
    private fun gallery(kind: Uri) = shadowOf(app.contentResolver).insertStatements.filter { it.uri == kind }

    /**
     * Polls until some activity is started and fails unless it is the share screen; the intent is
     * taken off the queue, so a later call sees only newer starts.
     */
    private fun nextShareSheet(): Intent {
        var started: Intent? = null
        idleMainUntil { started = shadowOf(app).nextStartedActivity; started != null }
        assertEquals(ShareActivity::class.java.name, started!!.component?.className)
        return started!!
    }

    /**
     * The picture-or-video choice appears as a tagged dialog fragment; the option is tapped by its
     * view id.
     */
    private fun choose(page: MainWebViewActivity, option: Int) {
        idleMainUntil { page.supportFragmentManager.findFragmentByTag("showShareVideoOrImageDialog") != null }
        val dialog = page.supportFragmentManager.findFragmentByTag("showShareVideoOrImageDialog") as ShareSelectDialog
        dialog.requireView().findViewById<View>(option).performClick()
    }

    @Test
    fun picturesAndAVideoAreSavedToTheGalleryAndShared() {
        val page = shell()
        val bridge = bridge(page)
        val pictures = arrayOf<String?>(server.url("/p/a.png").toString(), server.url("/p/b.png").toString())
        val video = server.url("/v/clip.mp4").toString()

        // Two picture URLs and one video go in; choosing pictures must insert and share both
        // pictures.
        bridge.shareImageOrVideo("Nice dress", pictures, "1", "0", "77", null, null, "share", "detail", "", "product",
            video, "product_video", "detail")
        choose(page, ResourceIds.picture)
        val images = nextShareSheet()
        assertEquals(2, gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size)
        assertEquals(2, images.getParcelableArrayListExtra<Uri>("file_uris")!!.size)
        assertEquals("77", images.getStringExtra("product_id"))
        assertEquals("detail", images.getStringExtra("from_page"))
        assertEquals(app.getString(WebR.string.web_pictures_save_success), ShadowToast.getTextOfLatestToast())

        Thread.sleep(1000) // the page's share calls are taken once a second
        bridge.shareImageOrVideo("Nice dress", pictures, "1", "0", "77", null, null, "share", "detail", "", "product",
            video, "product_video", "detail")
        // The video choice adds one video insert, while the image inserts from the first share
        // stay counted separately.
        choose(page, ResourceIds.video)
        val clip = nextShareSheet()
        val saved = gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        assertEquals(1, saved.size)
        assertEquals("video/mp4", saved[0].contentValues.getAsString(MediaStore.Video.Media.MIME_TYPE))
        assertEquals("video", clip.getStringExtra("share_type"))
        assertEquals("product_video", clip.getStringExtra("video_type"))
        assertTrue(clip.getParcelableExtra<Uri>("index_ui").toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()))
        assertEquals(app.getString(WebR.string.web_download_video_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun picturesCodedInThePageAreEachSavedWithTheirOwnBytes() {
        val page = shell()
        val header = "the same picture header, fifty bytes or more in all: "
        // Counted against a baseline, so events already logged before this test do not count.
        fun saved() = FirebaseAnalytics.getInstance(app).loggedEvents.count { it.name == "download_image_success" }
        val before = saved()
        // Both payloads share the header and differ only in the colour word. Waiting for the count
        // to reach before + i + 1 lets each save finish before the next one starts.
        listOf("red", "blue").forEachIndexed { i, colour ->
            if (i > 0) Thread.sleep(1000) // the page's saves are taken once a second
            bridge(page).saveEncodingImageToGallery("data:image/png;base64," +
                Base64.encodeToString((header + colour).toByteArray(), Base64.NO_WRAP), "77", "base64")
            idleMainUntil { saved() == before + i + 1 }
        }
        // Uses containsAll, so other files in the directory do not affect the check.
        val files = File(ShopCache.instance.imageSaveCacheDir).listFiles()!!.map { it.readText() }
        assertTrue(files.containsAll(listOf(header + "red", header + "blue")))
    }

    @Test
    fun storageRefusedForGoodSavesNothingAndIsLoggedAsSuch() {
        val page = shell()
        // Denied after the shell is built, so the save finds the permission missing and asks for
        // it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        bridge(page).saveEncodingImageToGallery("data:image/png;base64," + Base64.encodeToString("red".toByteArray(), Base64.NO_WRAP), "77", "base64")
        idleMainUntil { shadowOf(page).lastRequestedPermission != null }
        // The user refuses in the system dialog, without "ask again".
        val asked = shadowOf(page).lastRequestedPermission
        // The request code and permissions recorded by the shadow are passed back, so the activity
        // matches this answer to its own request.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val events = FirebaseAnalytics.getInstance(app).loggedEvents
        idleMainUntil { events.any { it.name == "download_image" } }

        // The list only grows, so the last matching event belongs to this refusal.
        assertEquals("deny_and_not_ask", events.last { it.name == "download_image" }.params!!.getString("about"))
        assertEquals(app.getString(WebR.string.web_allow_album_permissions_settings), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun aPictureThatIsNotThereShowsTheFailurePopupAndSavesNothing() {
        val page = shell()
        // One reachable picture and one that returns 404. The failure alone must stop the whole
        // list, so no insert happens even for the good picture.
        bridge(page).saveImageListToGallery(arrayOf(server.url("/p/a.png").toString(), server.url("/missing.png").toString()),
            "0", "77", "save_all", "product")
        idleMainUntil { FirebaseAnalytics.getInstance(app).loggedEvents.any { it.name == "download_image_fail" } }

        assertEquals(app.getString(WebR.string.web_save_failed_try_again), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
        // Null means no share screen or any other activity was started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
