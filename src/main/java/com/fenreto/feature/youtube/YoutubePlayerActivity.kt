/*
 * Plays one YouTube video full-screen, given its id, cover image and type from the launching
 * intent, and logs viewing statistics when it finishes. Playback uses the YouTube Android player
 * when its service is available, and falls back to an embedded web player driven by JavaScript
 * calls when the service is missing or initialization fails. Both players feed the same timing
 * fields: each "...Start" field holds a timestamp while a span is open and 0 otherwise, and
 * closing a span adds the elapsed milliseconds to its total. A network listener is registered in
 * onCreate and removed in onDestroy; it either shows an offline panel or calls startPlayback.
 */
package com.fenreto.feature.youtube

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.Base64
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import appcontext.AppContextHolder
import callbacks.FullscreenChangeListener
import app.util.ActivityStateUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.youtube.player.YouTubePlayerView
import com.google.android.youtube.player.YouTubeApiServiceUtil
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.fenreto.feature.common.utils.NetworkUtil
import image.ImageLoader
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.zip.GZIPInputStream
import app.download.NetworkInfoProvider
import popup.PopupDialog
import app.statistics.StatisticsReporter
import support.ui.MessageHandlerCallback
import app.solraren.mainHandler
import webplayer.PlayerInterface
import widget.SimpleSeekBarListener
import webplayer.WebPlayerTypes
import webplayer.WebPlayerView
import youtubeerrors.RemoteCallException
import com.zaldero.R.anim as Anims
import youtubeplayer.ControlClickListener
import com.zaldero.R.drawable as Drawables
import com.zaldero.R.id as Ids
import com.zaldero.R.layout as Layouts
import com.zaldero.R.string as Strings

/**
 * The annotation gives the router path for this activity. As a YouTubeBaseActivity it can host a
 * YouTubePlayerView, and as the OnInitializedListener it receives the result of the initialize
 * call made in startPlayback.
 */
@Route(path = "/youtube/youtube")
class YoutubePlayerActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    /**
     * While this is true, onBackPressed leaves fullscreen instead of closing the activity;
     * exitFullscreen clears it.
     */
    var isFullscreen = false
    /**
     * Becomes true once either player path has a result, or two seconds after a blocked back
     * press. Until then, back only shows a toast. finish reports this value as the state field.
     */
    var isPlayerReady = false
    /**
     * Start of the session; finish subtracts it from the current time for both duration_time
     * values.
     */
    val createTime = System.currentTimeMillis()
    /**
     * Milliseconds spent playing. Each span opens at playPauseStart and closes on pause, stop,
     * seek or finish.
     */
    var playTime = 0L
    /**
     * Milliseconds between onStop and the next onStart.
     */
    var absentTimeHome = 0L
    /**
     * Milliseconds between showNoNetwork and the startPlayback call that finds a network again.
     */
    var absentNoNetwork = 0L
    /**
     * Milliseconds between a pause and the next playing event.
     */
    var absentPause = 0L
    /**
     * Set by either player when the video ends; reported in finish.
     */
    var isVideoEnded = false
    /**
     * Milliseconds from onCreate to the first playing event.
     */
    var bufferTime = 0L
    /**
     * The span-start fields follow one rule: 0 means no span is open, and the code that closes a
     * span adds now minus the start to its total, then resets the start to 0. For example, a pause
     * at 10000 ms and a play at 13000 ms add 3000 to absentPause.
     */
    var playPauseStart = 0L
    /**
     * Set in onStop; consumed and cleared in onStart.
     */
    var stoppedAt = 0L
    var noNetworkStart = 0L
    var absentPauseStart = 0L
    var bufferStart = 0L
    /**
     * Created by the first auto-hiding showControls call and reused after that.
     */
    var hideHandler: Handler? = null
    /**
     * Null when the intent carries no extras or no such key.
     */
    var youtubeId: String? = null
    var coverImageUrl: String? = null
    var videoType: String? = null
    /**
     * Set only by onInitializationSuccess. When present, startPlayback resumes through it before
     * trying the web player.
     */
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Set by initWebPlayer; startPlayback uses it only when the YouTube player is absent.
     */
    var webPlayer: WebPlayerView? = null
    /**
     * Holds the last web player state other than PAUSED. The PAUSED branch reads the earlier value
     * first and only then stores PAUSED.
     */
    var playerState = WebPlayerTypes.PlayerState.UNSTARTED
    /**
     * Views found by findView, keyed by id.
     */
    val viewCache = mutableMapOf<Int, View>()

    public override fun onCreate(bundle: Bundle?) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        overridePendingTransition(Anims.anim_zoom_in, Anims.anim_stay)
        super.onCreate(bundle)
        setContentView(Layouts.activity_youtbe_player)
        // When extras are missing, the safe call leaves each of these fields null.
        this.youtubeId = intent.extras?.getString("youtubeId")
        this.coverImageUrl = intent.extras?.getString("coverImage")
        this.videoType = intent.extras?.getString("type")
        // Registered before startPlayback so that network changes during start-up reach the
        // activity; onDestroy removes it.
        NetworkInfoProvider.listeners.add(networkListener)
        // Either shows the offline panel or begins playback; the player result arrives later
        // through the listener callbacks.
        startPlayback()
        // Opens the buffer span after startPlayback. The first playing event from either player
        // closes it, and nothing else reopens it.
        bufferStart = System.currentTimeMillis()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Removed so the destroyed activity no longer receives network callbacks.
        NetworkInfoProvider.listeners.remove(networkListener)
        // Errors from releasing or destroying the players are swallowed, so the references below
        // are cleared in every case.
        try {
            youTubePlayer?.release()
            webPlayer?.destroy()
        } catch (th: Throwable) {
        }
        youTubePlayer = null
        webPlayer = null
    }

    override fun onBackPressed() {
        // If setFullscreen throws, the wrapped exception lands in the outer catch. exitFullscreen
        // is then skipped, and the method falls through to the readiness check below.
        try {
            if (isFullscreen) {
                youTubePlayer?.let {
                    try {
                        it.setFullscreen(false)
                    } catch (e: RemoteException) {
                        throw RemoteCallException(e)
                    }
                }
                // exitFullscreen changes state only for the web player; the YouTube player leaves
                // fullscreen through setFullscreen(false) above.
                exitFullscreen()
                isFullscreen = false
                return
            }
        } catch (th: Throwable) {
        }
        // Before readiness, back does not close the activity. It shows a toast and, two seconds
        // later, marks the player ready, so a back press after that point closes the activity even
        // if no player reported.
        if (!isPlayerReady) {
            mainHandler.postDelayed(Runnable {
                isPlayerReady = true
            }, 2000)
            val dialog = PopupDialog.makeText(
                this,
                getString(Strings.youtube_player_not_init),
                0
            )
            // A failing toast is ignored, and the back press is still consumed.
            try {
                dialog.toast.show()
            } catch (th2: Throwable) {
            }
            return
        }
        super.onBackPressed()
    }

    public override fun onStart() {
        super.onStart()
        // A value above 0 means onStop ran. For example, stopping at 20000 and restarting at 26000
        // adds 6000 to absentTimeHome.
        if (this.stoppedAt > 0) {
            this.absentTimeHome += System.currentTimeMillis() - this.stoppedAt
            this.stoppedAt = 0L
        }
    }

    public override fun onStop() {
        super.onStop()
        // Opens the away span; onStart closes it.
        this.stoppedAt = System.currentTimeMillis()
    }

    override fun finish() {
        // The first event records whether the YouTube player service is available, whether a
        // player became ready, and the session length.
        val bundle = Bundle()
        bundle.putString("is_youtube_player", isPlayerServiceAvailable().toString())
        bundle.putString("state", isPlayerReady.toString())
        bundle.putLong("duration_time", System.currentTimeMillis() - this.createTime)
        StatisticsReporter.logFirebaseEvent("youtube_player_init_finish", bundle)
        super.finish()
        // Closes an open play span so that playing right up to exit is counted. For example,
        // playing since 40000 and finishing at 45000 adds 5000 to playTime.
        if (this.playPauseStart > 0) {
            this.playTime += System.currentTimeMillis() - this.playPauseStart
            this.playPauseStart = 0L
        }
        // The second event carries every timing total. Only the play span is closed above; the
        // other totals are reported as summed so far.
        val bundle2 = Bundle()
        bundle2.putString("type", this.videoType ?: "")
        bundle2.putString("video_id", this.youtubeId)
        bundle2.putBoolean("is_video_ended", this.isVideoEnded)
        bundle2.putLong("duration_time", System.currentTimeMillis() - this.createTime)
        bundle2.putLong("play_time", this.playTime)
        bundle2.putLong("absent_time_home", this.absentTimeHome)
        bundle2.putLong("absent_no_network", this.absentNoNetwork)
        bundle2.putLong("absent_pause", this.absentPause)
        bundle2.putLong("buffer_time", this.bufferTime)
        StatisticsReporter.logFirebaseEvent("video_click_finish", bundle2)
        // Exit animation, paired with the entry animation set in onCreate.
        overridePendingTransition(Anims.anim_stay, Anims.anim_zoom_out)
    }

    /**
     * Called by NetworkInfoProvider on each change. No network shows the offline panel; any other
     * network type calls startPlayback, which resumes whichever player exists or starts one.
     */
    val networkListener = object : NetworkInfoProvider.NetworkChangeListener {
        override fun onNetworkChanged() {
            if (NetworkInfoProvider.currentNetworkType() == NetworkUtil.NetworkType.NONE) {
                showNoNetwork()
            } else {
                startPlayback()
            }
        }
    }

    /**
     * True only when the service check returns SUCCESS; any exception counts as unavailable.
     */
    fun isPlayerServiceAvailable() = try {
        YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(AppContextHolder.appContext) === YouTubeInitializationResult.SUCCESS
    } catch (e: Exception) {
        false
    }

    // Decodes Base64 text (optionally gzipped) line by line; returns "" when it cannot be read.
    fun decodeBase64Text(base64Text: String, isGZipped: Boolean): String? {
        // Declared outside the try so that finally can close the reader even when reading fails.
        var bufferedReader: BufferedReader? = null
        return try {
            val file = Base64.decode(base64Text, Base64.DEFAULT)
            // With isGZipped, the decoded bytes pass through GZIPInputStream first; otherwise they
            // are read as text directly, in the default charset.
            val inputStreamReader = if (isGZipped) InputStreamReader(
                GZIPInputStream(
                    ByteArrayInputStream(
                        file
                    )
                )
            ) else InputStreamReader(ByteArrayInputStream(file))
            val reader = BufferedReader(inputStreamReader)
            bufferedReader = reader
            val stringBuilder = StringBuilder()
            // Every line gets a trailing newline, so any non-empty result ends with '\n';
            // startPlayback trims it.
            while (true) {
                reader.readLine()?.run {
                    stringBuilder.append(this)
                    stringBuilder.append('\n')
                } ?: break
            }
            // Any exception, including malformed Base64 or gzip data, yields "".
            stringBuilder.toString()
        } catch (e: Exception) {
            ""
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        // Readiness is set before the liveness check, so back presses are no longer blocked even
        // if the activity is going away.
        this.isPlayerReady = true
        if (!ActivityStateUtil.isAlive(this)) {
            return
        }
        // A restored player keeps its own state, so only the reference is stored; no listeners are
        // added and no video is loaded.
        if (wasRestored) {
            youTubePlayer = player
            return
        }
        youTubePlayer = player
        // Wires the overlay controls before the player starts sending events.
        setupControls()
        // Each RemoteException is rethrown as RemoteCallException. That ends this callback early
        // and skips every later step, including loadVideo.
        youTubePlayer?.let {
            try {
                it.setShowFullscreenButton(true)
            } catch (e: RemoteException) {
                throw RemoteCallException(e)
            }
        }
        youTubePlayer?.let {
            try {
                // The flags value is passed to the player unchanged.
                it.setFullscreenControlFlags(8)
            } catch (e: RemoteException) {
                throw RemoteCallException(e)
            }
        }
        youTubePlayer?.let {
            val fullscreenListener = FullscreenChangeListener(this@YoutubePlayerActivity)
            try {
                it.setOnFullscreenListener(fullscreenListener)
            } catch (e: RemoteException) {
                throw RemoteCallException(e)
            }
        }
        youTubePlayer?.let {
            // Only the end of the video is handled; the other callbacks do nothing.
            val stateListener = object : YouTubePlayer.PlayerStateChangeListener {
                override fun onVideoStarted() {}
                override fun onError(errorReason: YouTubePlayer.ErrorReason) {}
                override fun onLoaded(s: String) {}
                override fun onLoading() {}
                override fun onAdStarted() {}
                // The end of the video shows the replay button and marks the video as ended.
                override fun onVideoEnded() {
                    showPreviewAndPlayButton(true)
                    isVideoEnded = true
                }
            }
            try {
                it.setPlayerStateChangeListener(stateListener)
            } catch (e: RemoteException) {
                throw RemoteCallException(e)
            }
        }
        youTubePlayer?.let {
            val playbackListener = object : YouTubePlayer.PlaybackEventListener {
                // A pause closes the play span before opening the pause span.
                override fun onPaused() {
                    if (playPauseStart > 0) {
                        playTime += System.currentTimeMillis() - playPauseStart
                        playPauseStart = 0L
                    }
                    // A pause opens the pause span. The next onPlaying() closes it.
                    absentPauseStart = System.currentTimeMillis()
                }

                // Stop and seek close the play span but open no pause span, so the time until the
                // next playing event counts toward no total.
                override fun onStopped() {
                    if (playPauseStart > 0) {
                        playTime += System.currentTimeMillis() - playPauseStart
                        playPauseStart = 0L
                    }
                }

                override fun onSeekTo(i: Int) {
                    if (playPauseStart > 0) {
                        playTime += System.currentTimeMillis() - playPauseStart
                        playPauseStart = 0L
                    }
                }

                override fun onBuffering(z: Boolean) {}
                // Opens a new play span, and closes the pause span and the first buffer span if
                // they are open.
                override fun onPlaying() {
                    playPauseStart = System.currentTimeMillis()
                    if (absentPauseStart > 0) {
                        absentPause += System.currentTimeMillis() - absentPauseStart
                        absentPauseStart = 0L
                    }
                    if (bufferStart > 0) {
                        bufferTime += System.currentTimeMillis() - bufferStart
                        bufferStart = 0L
                    }
                }
            }
            try {
                it.setPlaybackEventListener(playbackListener)
            } catch (e: RemoteException) {
                throw RemoteCallException(e)
            }
        }
        // Liveness is checked again just before loading, so an activity that is no longer alive
        // does not start the video.
        if (!ActivityStateUtil.isAlive(this)) return
        youTubePlayer?.let {
            try {
                // Loads the video by id from 0 ms; the listeners registered above then report its
                // events.
                it.loadVideo(youtubeId, 0)
            } catch (e: RemoteException) {
                throw RemoteCallException(e)
            }
        }
    }

    fun hideSeekBar() {
        // INVISIBLE keeps the seek row's space in the layout, while GONE removes the play button
        // from the layout.
        findView<LinearLayout>(Ids._item_ll_seek_bar).visibility = View.INVISIBLE
        findView<ImageView>(Ids._item_iv_game_video_play).visibility = View.GONE
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, error: YouTubeInitializationResult?) {
        // A failure still marks the player ready and, while the activity is alive, switches to the
        // web player.
        this.isPlayerReady = true
        if (!ActivityStateUtil.isAlive(this)) return
        initWebPlayer()
    }

    fun initWebPlayer() {
        // Any throw here is swallowed; webPlayer may then be set without having been added to the
        // container.
        try {
            this.webPlayer = WebPlayerView(this@YoutubePlayerActivity)
            // The spinner stays visible until the web player reports PLAYING, a failure or an
            // error.
            findView<ProgressBar>(Ids._item_pb_game_video).visibility = View.VISIBLE
            webPlayer?.apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                setTouchable(false)
                setupControls()
                // Event order: onReady loads the video by id, VIDEO_CUED then calls playVideo, and
                // PLAYING hides the preview and spinner and shows auto-hiding controls.
                listeners.add(object : WebPlayerTypes.PlayerListener {
                    override fun onStateChange(player: PlayerInterface, state: WebPlayerTypes.PlayerState) {
                        // PAUSED is kept out of this assignment so the PAUSED branch can still see
                        // the state from before the pause.
                        if (state != WebPlayerTypes.PlayerState.PAUSED) {
                            playerState = state
                        }
                        when (state) {
                            WebPlayerTypes.PlayerState.ENDED -> {
                                showPreviewAndPlayButton(true)
                                isVideoEnded = true
                            }

                            WebPlayerTypes.PlayerState.PLAYING -> {
                                findView<ImageView>(Ids._item_iv_game_preview).visibility =
                                    View.GONE
                                findView<ProgressBar>(Ids._item_pb_game_video).visibility =
                                    View.GONE
                                findView<ImageView>(Ids._item_iv_game_video_play).visibility =
                                    View.GONE
                                // Shows the seek row and schedules its hide. The icon is left
                                // unchanged because the play button was just hidden.
                                showControls(autoHide = true, skipIcon = true)
                                playPauseStart = System.currentTimeMillis()
                                if (absentPauseStart > 0) {
                                    absentPause += System.currentTimeMillis() - absentPauseStart
                                    absentPauseStart = 0L
                                }
                                if (bufferStart > 0) {
                                    bufferTime += System.currentTimeMillis() - bufferStart
                                    bufferStart = 0L
                                }
                            }

                            WebPlayerTypes.PlayerState.VIDEO_CUED -> {
                                player.run { (this as WebPlayerView).loadUrl("javascript:playVideo()") }
                            }

                            WebPlayerTypes.PlayerState.PAUSED -> {
                                showControls(false)
                                // A pause after PLAYING shows only the controls. A pause after any
                                // other state, such as BUFFERING or VIDEO_CUED, also shows the
                                // cover and the play button.
                                if (playerState != WebPlayerTypes.PlayerState.PLAYING) {
                                    showPreviewAndPlayButton(false)
                                }
                                playerState = state
                                if (playPauseStart > 0) {
                                    playTime += System.currentTimeMillis() - playPauseStart
                                    playPauseStart = 0L
                                }
                                // Opens the pause span; the next PLAYING closes it.
                                absentPauseStart = System.currentTimeMillis()
                            }

                            WebPlayerTypes.PlayerState.BUFFERING -> {
                                findView<ImageView>(Ids._item_iv_game_video_play).visibility =
                                    View.GONE
                                findView<ProgressBar>(Ids._item_pb_game_video).visibility =
                                    View.VISIBLE
                            }

                            else -> Unit
                        }
                    }

                    override fun onFailure(
                        player: PlayerInterface,
                        type: WebPlayerTypes.FailureType
                    ) {
                        // Failures and errors get the same handling: the seek row and spinner are
                        // hidden and the play button is shown.
                        findView<LinearLayout>(Ids._item_ll_seek_bar).visibility = View.INVISIBLE
                        findView<ImageView>(Ids._item_iv_game_video_play).visibility = View.VISIBLE
                        findView<ProgressBar>(Ids._item_pb_game_video).visibility = View.GONE
                    }

                    override fun onError(
                        player: PlayerInterface,
                        error: WebPlayerTypes.PlayerError
                    ) {
                        findView<LinearLayout>(Ids._item_ll_seek_bar).visibility = View.INVISIBLE
                        findView<ImageView>(Ids._item_iv_game_video_play).visibility = View.VISIBLE
                        findView<ProgressBar>(Ids._item_pb_game_video).visibility = View.GONE
                    }

                    override fun onReady(player: PlayerInterface) {
                        // The id is escaped by toJsStringLiteral before it goes into the script,
                        // and playback starts at second 0.
                        player.run { (this as WebPlayerView).loadUrl("javascript:loadVideoById(${toJsStringLiteral("$youtubeId")},${0f})") }
                    }

                    override fun onCurrentSecond(
                        player: PlayerInterface,
                        current: Float
                    ) {
                        // Fractional seconds are dropped, so 65.9 becomes 65 and is shown as "01 :
                        // 05". Setting progress here fires onProgressChanged with fromUser false,
                        // so no seek is sent back.
                        val currentSecond = current.toInt()
                        findView<TextView>(Ids._item_tv_video_current).text =
                            formatTime(currentSecond)
                        findView<SeekBar>(Ids._item_sb_video_bar).progress = currentSecond
                    }

                    override fun onVideoDuration(
                        player: PlayerInterface,
                        duration: Float
                    ) {
                        // The seek bar range is set in whole seconds, so progress and the current
                        // second match one to one.
                        val durationSecond = duration.toInt()
                        findView<TextView>(Ids._item_tv_video_total).text =
                            formatTime(durationSecond)
                        findView<SeekBar>(Ids._item_sb_video_bar).max = durationSecond
                    }
                })
                // The web view goes into the container, which is then made visible.
                findView<RelativeLayout>(Ids._item_ll_container).addView(webPlayer)
                findView<RelativeLayout>(Ids._item_ll_container).visibility = View.VISIBLE
            }
        } catch (th: Throwable) {
        }
    }

    /**
     * Does nothing once the activity is no longer alive. With no network it shows the offline
     * panel. Otherwise it closes any offline span, hides the panel, and then resumes the YouTube
     * player, resumes the web player, or creates a player when neither exists.
     */
    fun startPlayback() {
        if (!ActivityStateUtil.isAlive(this)) return
        when (NetworkInfoProvider.currentNetworkType()) {
            NetworkUtil.NetworkType.NONE -> showNoNetwork()
            else -> {
                if (noNetworkStart > 0) {
                    this.absentNoNetwork += System.currentTimeMillis() - this.noNetworkStart
                    this.noNetworkStart = 0L
                }
                findView<LinearLayout>(Ids._item_check_network_container).visibility =
                    View.GONE
                // Errors from play() are swallowed, so a failed resume does not escape the network
                // callback.
                if (youTubePlayer != null) {
                    try {
                        val playerImpl = youTubePlayer as YouTubePlayer
                        try {
                            playerImpl.play()
                        } catch (e: RemoteException) {
                            throw RemoteCallException(e)
                        }
                    } catch (th: Throwable) {
                    }
                } else if (webPlayer != null) {
                    webPlayer?.loadUrl("javascript:playVideo()")
                } else {
                    // Initialization runs only when the service check passes; otherwise the web
                    // player is used directly, and readiness is set at once.
                    val isAvailable = isPlayerServiceAvailable()
                    if (isAvailable) {
                        (findView<View>(Ids._youtube_player_view) as YouTubePlayerView).apply {
                            // The key is decoded from the embedded gzipped Base64 text and trimmed
                            // of its trailing newline; a failure gives "".
                            val developerKey: String? = try {
                                decodeBase64Text("H4sIAAAAAAAAAHP0rEoMrnSsKjdLNrLMTi1NtjQq8g72CY4qN/a0CAz3Nwss8yj0dgQApqrlpicAAAA=", true)?.trim()
                            } catch (th: Throwable) {
                                ""
                            }
                            // checkNotEmpty receives the key and the message before initialize
                            // runs. The result comes back through onInitializationSuccess or
                            // onInitializationFailure.
                            ActivityStateUtil.checkNotEmpty(developerKey, "Developer key cannot be null or empty")
                            initialize(developerKey!!, this@YoutubePlayerActivity)
                        }
                    } else {
                        this.isPlayerReady = true
                        initWebPlayer()
                    }
                }
            }
        }
    }

    /**
     * Used by both player paths. ControlClickListener receives this activity plus a different
     * integer for the play button, the fullscreen button and the container.
     */
    fun setupControls() {
        findView<ImageView>(Ids._item_iv_game_video_play).setOnClickListener(ControlClickListener(this, 0))
        findView<SeekBar>(Ids._item_sb_video_bar).setOnSeekBarChangeListener(object :
            SimpleSeekBarListener() {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                findView<TextView>(Ids._item_tv_video_current).text =
                    formatTime(progress)
                // Only user drags seek, and only the web player is told to seek; programmatic
                // progress changes just update the time text.
                if (fromUser) {
                    try {
                        webPlayer?.run { loadUrl("javascript:seekTo(${progress.toFloat()})") }
                    } catch (th: Throwable) {
                    }
                }
            }
        })
        findView<ImageView>(Ids._item_iv_video_full).setOnClickListener(ControlClickListener(this, 1))
        findView<RelativeLayout>(Ids._item_ll_container).setOnClickListener(ControlClickListener(this, 2))
        // When the value actually changes, resetting to 0 also updates the current-time text
        // through the listener above.
        findView<SeekBar>(Ids._item_sb_video_bar).progress = 0
    }

    /**
     * isPlay true shows the replay icon, as used at video end; false shows the play icon. Nothing
     * happens when the activity is not alive or no video id was given.
     */
    fun showPreviewAndPlayButton(isPlay: Boolean) {
        if (!ActivityStateUtil.isAlive(this) || this.youtubeId == null) return
        findView<LinearLayout>(Ids._item_ll_seek_bar).visibility = View.GONE
        findView<ProgressBar>(Ids._item_pb_game_video).visibility = View.GONE
        val str = this.coverImageUrl
        // Without a cover URL, the preview is still shown with whatever image it already holds.
        if (str != null) {
            ImageLoader.with(this@YoutubePlayerActivity).load(str)
                .into(findView<ImageView>(Ids._item_iv_game_preview))
        }
        findView<ImageView>(Ids._item_iv_game_preview).visibility = View.VISIBLE
        findView<ImageView>(Ids._item_iv_game_video_play).setImageResource(
            if (isPlay) Drawables.ic_video_replay else Drawables.ic_video_play
        )
        findView<ImageView>(Ids._item_iv_game_video_play).visibility = View.VISIBLE
    }

    fun showNoNetwork() {
        // Each call starts the offline span from now; startPlayback closes it once a network is
        // found. The action button gets ControlClickListener with the integer 3.
        this.noNetworkStart = System.currentTimeMillis()
        findView<LinearLayout>(Ids._item_check_network_container).visibility =
            View.VISIBLE
        findView<TextView>(Ids._item_check_network_message).text =
            "Tidak ada koneksi sekarang, coba lagi nanti"
        findView<ImageView>(Ids._item_check_network_action).setImageResource(
            Drawables.ic_video_replay
        )
        findView<ImageView>(Ids._item_check_network_action).setOnClickListener(
            ControlClickListener(this, 3)
        )
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun exitFullscreen() {
        // Only the web player path changes state here; with the YouTube player, this method does
        // nothing.
        if (webPlayer != null) {
            findView<ImageView>(Ids._item_iv_video_full).isSelected =
                false
            isFullscreen = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * With autoHide true, message 1115 is scheduled on hideHandler after 5000 ms and the pause
     * icon is shown. With false, the play icon is shown and nothing is scheduled. skipIcon leaves
     * the play button untouched. The seek row is shown in every case.
     */
    fun showControls(autoHide: Boolean, skipIcon: Boolean = false) {
        // Any pending message 1115 is removed first, so only the timer from the latest call
        // remains.
        hideHandler?.apply {
            if (1115 == null) {
                removeCallbacksAndMessages(null)
            } else if (hasMessages(1115)) {
                removeMessages(1115)
            }
        }
        if (autoHide) {
            if (hideHandler == null) {
                // The handler's callback receives this activity and handles the delayed message.
                hideHandler = Handler(MessageHandlerCallback(this@YoutubePlayerActivity))
            }
            hideHandler?.sendEmptyMessageDelayed(1115, 5000)
        }
        if (!skipIcon) {
            findView<ImageView>(Ids._item_iv_game_video_play).setImageResource(
                if (autoHide) Drawables.ic_video_pause else Drawables.ic_video_play
            )
            findView<ImageView>(Ids._item_iv_game_video_play).visibility = View.VISIBLE
        }
        findView<LinearLayout>(Ids._item_ll_seek_bar).visibility = View.VISIBLE
    }

    private fun toJsStringLiteral(value: String): String {
        val builder = StringBuilder("'")
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '_' || c == '-') {
                builder.append(c)
            } else {
                builder.append(String.format(Locale.ROOT, "\\u%04x", c.toInt()))
            }
        }
        return builder.append('\'').toString()
    }

    /**
     * Splits seconds into minutes and seconds. For example, 3725 gives "62 : 05" and 6005 gives
     * "100 : 05"; 100 minutes or more use a three-wide field instead of two zero-padded digits.
     */
    fun formatTime(time: Int): String {
        val minute = time / 60
        val second = time % 60
        val pattern = if (minute >= 100) {
            "%3d : %02d"
        } else {
            "%02d : %02d"
        }
        // Formatted with the default locale, so the digits follow the device settings.
        return java.lang.String.format(Locale.getDefault(), pattern, minute, second)
    }

    /**
     * Each id is looked up once and non-null results are cached; a missing view is searched for
     * again on the next call. The cast is unchecked, so a wrong type shows up as a
     * ClassCastException at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
