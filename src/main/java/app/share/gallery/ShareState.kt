package app.share.gallery

object ShareState {
    /**
     * Single process-wide value shared by every caller, not tied to a screen.
     */
    var pendingText: String = ""

    /** The product link that shares to WhatsApp append in operator mode; set at start. */
    var mShareLinkUrl: String = ""
}
