/*
 * Routes every clickable control of the player screen through one listener, chosen by kind, acting
 * on the activity's own fields and methods. With a web player, commands go into its page as
 * javascript: URLs. Without one, play falls back to youTubePlayer, and fullscreen does nothing
 * unless the screen is already fullscreen.
 */
package youtubeplayer

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import com.fenreto.feature.youtube.YoutubePlayerActivity
import com.zaldero.R
import webplayer.WebPlayerTypes

/**
 * The player screen's clicks; kind 0 play button, 1 fullscreen button, 2 the player area, 3 retry
 * after the network came back.
 */
class ControlClickListener(private val activity: YoutubePlayerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.run {
            // The else branch takes kind 3 and any other value, so an unknown kind also starts
            // playback.
            when (kind) {
                // Play pauses a playing web video and plays (or replays) anything else.
                0 -> if (webPlayer != null) {
                    // A javascript: URL runs the call in the loaded page instead of navigating
                    // away.
                    webPlayer?.loadUrl(
                        if (playerState == WebPlayerTypes.PlayerState.PLAYING) "javascript:pauseVideo()"
                        else "javascript:playVideo()"
                    )
                } else {
                    youTubePlayer?.play()
                }

                1 -> if (isFullscreen) {
                    exitFullscreen()
                } else if (webPlayer != null) {
                    findView<ImageView>(R.id._item_iv_video_full).isSelected = true
                    isFullscreen = true
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

                // A tap on the video shows the controls; while playing they hide again after 5 s.
                2 -> showControls(autoHide = playerState == WebPlayerTypes.PlayerState.PLAYING)

                else -> startPlayback()
            }
        }
    }
}
