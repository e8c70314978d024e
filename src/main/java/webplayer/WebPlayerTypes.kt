/*
 * Holds the player's value types, which WebPlayerView's bridge fills from the page's raw numbers.
 * A state needs an exact code match, while an error is looked up among each entry's codes.
 */
package webplayer

/**
 * States, errors and the listener of the web player, in the terms of the YouTube IFrame player API.
 */
object WebPlayerTypes {
    /** The API's state codes. */
    enum class PlayerState(val code: Int) {
        UNSTARTED(-1), ENDED(0), PLAYING(1), PAUSED(2), BUFFERING(3), VIDEO_CUED(5)
    }

    /** The API's error codes (101 and 150 mean the same). */
    enum class PlayerError(vararg val codes: Int) {
        INVALID_PARAMETER_IN_REQUEST(2), HTML_5_PLAYER(5), VIDEO_NOT_FOUND(100),
        /**
         * UNKNOWN lists no codes, so a lookup never matches it; it appears only as the fallback.
         */
        VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER(101, 150), UNKNOWN
    }

    /** The player page could not be set up: the API's script did not load. */
    enum class FailureType { SCRIPT_NOT_LOADED }

    interface PlayerListener {
        fun onReady(player: PlayerInterface)
        fun onStateChange(player: PlayerInterface, state: PlayerState)
        fun onCurrentSecond(player: PlayerInterface, current: Float)
        fun onVideoDuration(player: PlayerInterface, duration: Float)
        fun onError(player: PlayerInterface, error: PlayerError)
        fun onFailure(player: PlayerInterface, type: FailureType)
    }
}
