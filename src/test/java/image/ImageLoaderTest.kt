/*
 * Loads one image from a MockWebServer through ImageLoader into an ImageView, then checks the
 * request path, that Glide's registry puts OkHttpUrlLoader first for GlideUrl models, and that the
 * view received a drawable. Glide.tearDown in tearDown clears Glide's singleton, so a later test
 * builds its registry again.
 */
package image

import android.util.Base64
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        Glide.tearDown()
        server.shutdown()
    }

    @Test
    fun imageFromThisMachineReachesTheViewThroughTheAppGlideModule() {
        val png = Base64.decode(PNG, Base64.DEFAULT)
        // Serves the decoded PNG constant as image/png for the single queued request.
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png)))
        val url = server.url("/avatar.png").toString()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = ImageView(activity)
        activity.setContentView(view)

        // The URL has spaces around it; the request still arriving at /avatar.png shows the loader
        // trimmed it.
        ImageLoader.with(activity).load(" $url ").into(view)
        // Glide loads off the main thread, so the main looper is idled until the drawable is set.
        idleMainUntil { view.drawable != null }

        // takeRequest blocks until the image request has been recorded.
        assertEquals("/avatar.png", server.takeRequest().path)
        // GlideImage, found through the manifest, put the app's OkHttp loader first for URLs.
        val loaders = Glide.get(activity).registry.getModelLoaders(GlideUrl(url))
        assertTrue(loaders.first() is OkHttpUrlLoader)
        assertNotNull(view.drawable)
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mMwTjvzHx9mGBkKAJBamQFnNtdYAAAAAElFTkSuQmCC"
    }
}
