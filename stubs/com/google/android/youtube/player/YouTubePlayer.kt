// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not on Maven Central; it
// plays through the YouTube app's service). Here the service is never available: the availability check
// answers SERVICE_MISSING and YouTubePlayerView.initialize reports that failure, so callers take their own
// web-player path and no YouTubePlayer is ever handed out.
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

interface YouTubePlayer {
    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }

    interface OnFullscreenListener {
        fun onFullscreen(fullscreen: Boolean)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(reason: ErrorReason)
    }

    interface PlaybackEventListener {
        fun onPlaying()
        fun onPaused()
        fun onStopped()
        fun onBuffering(isBuffering: Boolean)
        fun onSeekTo(newPositionMillis: Int)
    }

    /**
     * The library has more reasons, such as EMBEDDING_DISABLED.
     */
    enum class ErrorReason { NETWORK_ERROR, NOT_PLAYABLE, INTERNAL_ERROR, UNKNOWN }

    fun loadVideo(videoId: String?, timeMillis: Int)
    fun play()
    fun release()
    fun setFullscreen(fullscreen: Boolean)
    fun setFullscreenControlFlags(flags: Int)
    fun setShowFullscreenButton(show: Boolean)
    fun setOnFullscreenListener(listener: OnFullscreenListener?)
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener?)
    fun setPlaybackEventListener(listener: PlaybackEventListener?)
}

/**
 * Only two of the library's results. Its others, such as SERVICE_DISABLED or NETWORK_ERROR, are
 * missing, and so is isUserRecoverableError.
 */
enum class YouTubeInitializationResult { SUCCESS, SERVICE_MISSING }

object YouTubeApiServiceUtil {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun isYouTubeApiServiceAvailable(context: Context) = YouTubeInitializationResult.SERVICE_MISSING
}

/**
 * An empty Activity here. The library's YouTubeBaseActivity passes lifecycle events to its player
 * views.
 */
open class YouTubeBaseActivity : Activity()

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {
    /** The failure arrives on the main thread after this call returns. */
    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onInitializationFailure(this, YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context))
        }
    }
}
