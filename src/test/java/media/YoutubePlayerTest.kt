/*
 * Follows a YouTube link into the player screen and plays the video through the WebPlayerView it
 * embeds, driving that page's JavaScript bridge by hand. Bridge calls post their work to the main
 * looper, which is idled before each check. The player answers by loading javascript: URLs, and
 * the shadow WebView records the last one as lastLoadedUrl.
 */
package media

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.support.ExternalLinkHandler
import com.alibaba.android.arouter.launcher.ARouter
import com.fenreto.feature.youtube.YoutubePlayerActivity
import com.zaldero.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webplayer.WebPlayerView

/**
 * The YouTube screen (/youtube/youtube): with no YouTube app service it plays through its web player.
 */
@RunWith(RobolectricTestRunner::class)
class YoutubePlayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun playsTheVideoInTheWebPlayer() {
        // a YouTube link opens this screen with the link's video id
        ExternalLinkHandler.openUrl("https://youtu.be/dQw4w9WgXcQ")
        assertEquals("dQw4w9WgXcQ", shadowOf(app).nextStartedActivity.getStringExtra("youtubeId"))
        // The link's own intent was consumed by the check above. The screen is opened again by
        // route with a type extra, and this second intent is the one built below.
        ARouter.getInstance().build("/youtube/youtube").withString("youtubeId", "dQw4w9WgXcQ")
            .withString("type", "product").navigation(app)
        val screen = Robolectric.buildActivity(YoutubePlayerActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val player = screen.findViewById<ViewGroup>(R.id._item_ll_container).getChildAt(0) as WebPlayerView
        val page = shadowOf(player)
        // The bridge object is fetched by the name under which the player registered it on its
        // WebView.
        val bridge = page.getJavascriptInterface("YouTubePlayerBridge") as WebPlayerView.Bridge

        bridge.sendReady()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:loadVideoById('dQw4w9WgXcQ',0.0)", page.lastLoadedUrl)

        bridge.sendVideoDuration("125.4")
        // The state change to 1 is what hides the loading bar checked below.
        bridge.sendStateChange(1)
        shadowOf(Looper.getMainLooper()).idle()
        // A duration of 125.4 seconds shows as 02 : 05, two minutes and five seconds, with the
        // fraction dropped.
        assertEquals("02 : 05", screen.findViewById<TextView>(R.id._item_tv_video_total).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id._item_pb_game_video).visibility)

        // A tap on the video brings the controls back; their button pauses.
        screen.findViewById<View>(R.id._item_ll_container).performClick()
        val button = screen.findViewById<View>(R.id._item_iv_game_video_play)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // After the state change the same button's click loads pauseVideo. The controls are only
        // checked once the container tap has brought them back.
        assertEquals("javascript:pauseVideo()", page.lastLoadedUrl)
    }
}
