/*
 * Follows one picture through four screens: the web page asks the bridge to open the album,
 * PictureSelectorActivity returns a file, PictureCompressAlertActivity compresses it into
 * img_compress under dataDir, and a new WebViewActivity opens the search page. Each step's Intent
 * is taken from the shadow application's record of started activities, and the next screen is
 * built from it. The last check ties the search URL's image_url back to a file on disk.
 */
package media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import app.webbridge.WebJsBridge
import com.fenreto.feature.webview.dialog.PictureCompressAlertActivity
import com.fenreto.feature.webview.web.WebViewActivity
import com.luck.picture.lib.PictureSelectorActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import services.idleMainUntil

/** Picture search: the page opens the album, the picked picture is compressed (/web/compress) and the search page opens. */
@RunWith(RobolectricTestRunner::class)
class PictureSearchTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aPickedPictureIsCompressedAndTheSearchPageOpensWithIt() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_url", "https://shop.example/webapp/page")).setup().get()
        // Takes the object the WebView registered under the name ZalderoAndroid and calls it
        // directly, as page JavaScript would.
        val bridge = shadowOf(page.binding.webView).getJavascriptInterface("ZalderoAndroid") as WebJsBridge
        // The first argument is the search page URL; its lang=en query must survive into the final
        // URL.
        bridge.openAlbum("https://shop.example/webapp/search/pic?lang=en", "1")

        // the user picks a photo in the system picker
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val photo = File(app.cacheDir, "photo.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mMwTjvzHx9mGBkKAJBamQFnNtdYAAAAAElFTkSuQmCC", Base64.DEFAULT))
        }
        // Answers the picker's own request for a result with RESULT_OK and a file URI, as if the
        // user had picked the photo.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val compress = shadowOf(app).nextStartedActivity
        // Clears the records left behind, so the wait below sees only the search page's start.
        shadowOf(app).clearNextStartedActivities() // the picker's own request
        assertEquals(PictureCompressAlertActivity::class.java.name, compress.component!!.className)
        val screen = Robolectric.buildActivity(PictureCompressAlertActivity::class.java, compress).setup().get()
        var search: Intent? = null
        // Compression runs off the main thread, so the main looper is idled until a new activity
        // start is recorded.
        idleMainUntil { search = shadowOf(app).nextStartedActivity; search != null }

        assertEquals(WebViewActivity::class.java.name, search!!.component!!.className)
        val url = Uri.parse(search!!.getStringExtra("web_url"))
        assertEquals("shop.example", url.host)
        // The last path segment is 32 lowercase hex characters; the original query keeps lang=en
        // and gains from=album.
        assertTrue(url.path, url.path!!.matches(Regex("/webapp/search/[0-9a-f]{32}")))
        assertEquals("en", url.getQueryParameter("lang"))
        assertEquals("album", url.getQueryParameter("from"))
        // image_url is a fixed prefix followed by the compressed file's name, and that file must
        // exist, non-empty, in img_compress.
        val name = url.getQueryParameter("image_url")!!.removePrefix("https://images.example/android_local_compress/")
        assertTrue(File(app.dataDir, "img_compress/$name").length() > 0)
        assertTrue(screen.isFinishing)
    }
}
