/*
 * Copies the player's fullscreen state into the activity's isFullscreen field whenever the player
 * enters or leaves fullscreen.
 */
package callbacks

import com.fenreto.feature.youtube.YoutubePlayerActivity
import com.google.android.youtube.player.YouTubePlayer

/**
 * The native player's fullscreen button: the screen keeps its flag in step, so back leaves
 * fullscreen first.
 */
class FullscreenChangeListener(private val activity: YoutubePlayerActivity) : YouTubePlayer.OnFullscreenListener {
    override fun onFullscreen(fullscreen: Boolean) {
        activity.isFullscreen = fullscreen
    }
}
