package app.share.gallery

object ShareState {
    /**
     * Single process-wide value shared by every caller, not tied to a screen.
     */
    var pendingText: String = ""
}
