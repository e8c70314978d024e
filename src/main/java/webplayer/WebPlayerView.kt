/*
 * Shows YouTube videos by loading an inline player page and relaying its events. The page reports
 * through the injected Bridge, whose methods turn raw arguments into WebPlayerTypes values and
 * post the listener calls to the main thread. Commands belong after onReady: until the API
 * callback runs, the page's functions have no player object to call.
 */
package webplayer

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Plays YouTube videos in a web view through the IFrame player API. The page answers through
 * window.YouTubePlayerBridge; the screen drives it with javascript: URLs calling the page's
 * loadVideoById(id, start), playVideo(), pauseVideo() and seekTo(seconds).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class WebPlayerView(context: Context) : WebView(context), PlayerInterface {
    val listeners = mutableSetOf<WebPlayerTypes.PlayerListener>()
    private var touchable = true
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        // Lets the scripted playVideo and loadVideoById calls start playback, since no user tap on
        // the video precedes them.
        settings.mediaPlaybackRequiresUserGesture = false
        addJavascriptInterface(Bridge(), "YouTubePlayerBridge")
        // The interface is added before the load because an added interface is visible only to
        // pages loaded afterwards. The base URL gives the inline page a web origin instead of a
        // blank one.
        loadDataWithBaseURL("https://www.youtube.com", PAGE, "text/html", "utf-8", null)
    }

    /** An untouchable player leaves taps to the view it sits in. */
    fun setTouchable(touchable: Boolean) {
        this.touchable = touchable
    }

    /**
     * When untouchable, super is skipped, so the page never sees the event, and the false result
     * leaves the event to the parent.
     */
    override fun dispatchTouchEvent(event: MotionEvent) = touchable && super.dispatchTouchEvent(event)

    /** The page calls these off the main thread; listeners hear them on it. */
    inner class Bridge {
        @JavascriptInterface
        fun sendReady() = tell { it.onReady(this@WebPlayerView) }

        @JavascriptInterface
        fun sendStateChange(code: Int) {
            // A code that matches no PlayerState, such as 4, reaches no listener.
            val state = WebPlayerTypes.PlayerState.values().firstOrNull { it.code == code } ?: return
            tell { it.onStateChange(this@WebPlayerView, state) }
        }

        @JavascriptInterface
        fun sendCurrentSecond(seconds: String) = tell { it.onCurrentSecond(this@WebPlayerView, seconds.toFloat()) }

        @JavascriptInterface
        fun sendVideoDuration(seconds: String) = tell { it.onVideoDuration(this@WebPlayerView, seconds.toFloat()) }

        @JavascriptInterface
        fun sendError(code: Int) {
            // Unlike states, an unmatched error still reaches the listeners: 150 gives the same
            // error as 101, and 7 gives UNKNOWN.
            val error = WebPlayerTypes.PlayerError.values().firstOrNull { code in it.codes }
                ?: WebPlayerTypes.PlayerError.UNKNOWN
            tell { it.onError(this@WebPlayerView, error) }
        }

        @JavascriptInterface
        fun sendFailure() = tell { it.onFailure(this@WebPlayerView, WebPlayerTypes.FailureType.SCRIPT_NOT_LOADED) }

        private fun tell(call: (WebPlayerTypes.PlayerListener) -> Unit) {
            // Iterating a copy lets a listener add or remove listeners while it is being called,
            // without breaking the loop.
            mainHandler.post { listeners.toList().forEach(call) }
        }
    }

    companion object {
        /**
         * On each state change the page clears its timer. Entering PLAYING sends the duration and
         * starts a 500 ms timer that reports the current time, so time updates flow only while
         * playing. A failed load of the API script calls sendFailure.
         */
        private const val PAGE = """<!DOCTYPE html>
<html><head><meta name="viewport" content="width=device-width, initial-scale=1">
<style>html,body{margin:0;width:100%;height:100%;background:#000;overflow:hidden}</style></head>
<body><div id="player"></div>
<script>
var bridge = window.YouTubePlayerBridge, player, timer;
function onYouTubeIframeAPIReady() {
  player = new YT.Player('player', {width: '100%', height: '100%',
    playerVars: {controls: 0, playsinline: 1, rel: 0, fs: 0, iv_load_policy: 3},
    events: {
      onReady: function() { bridge.sendReady(); },
      onStateChange: function(e) {
        clearInterval(timer);
        if (e.data == YT.PlayerState.PLAYING) {
          bridge.sendVideoDuration(String(player.getDuration()));
          timer = setInterval(function() { bridge.sendCurrentSecond(String(player.getCurrentTime())); }, 500);
        }
        bridge.sendStateChange(e.data);
      },
      onError: function(e) { bridge.sendError(e.data); }
    }});
}
function loadVideoById(id, start) { player.loadVideoById(id, start); }
function playVideo() { player.playVideo(); }
function pauseVideo() { player.pauseVideo(); }
function seekTo(seconds) { player.seekTo(seconds, true); }
</script>
<script src="https://www.youtube.com/iframe_api" onerror="bridge.sendFailure()"></script>
</body></html>"""
    }
}
