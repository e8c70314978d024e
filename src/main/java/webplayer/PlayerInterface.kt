package webplayer

/**
 * A player the web player's listeners are told about; WebPlayerView is the one there is.
 */
interface PlayerInterface
