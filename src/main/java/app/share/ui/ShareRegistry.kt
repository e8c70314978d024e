/*
 * Static maps keyed by a shared string let a caller hand lambdas and Drawables to
 * CommonShareActivity without putting them in an Intent.
 */
package app.share.ui

import android.graphics.drawable.Drawable

/**
 * Hand-over between a caller and CommonShareActivity, by key: the items to show (pendingItems),
 * what to share for a chosen item (resultProviders) and where the outcome goes (resultListeners).
 */
object ShareRegistry {
    @JvmField
    val pendingItems = HashMap<String, List<ShareItem>>()

    @JvmField
    val resultProviders = HashMap<String, (ShareItem) -> ShareResult?>()

    @JvmField
    val resultListeners = HashMap<String, (ShareStatus, ShareItem?) -> Unit>()

    /**
     * Hands the outcome to the key's listener. With release (the screen is done) the key's provider
     * and listener are dropped; NotInstalled keeps them, since the screen stays open.
     */
    fun report(key: String, status: ShareStatus, item: ShareItem? = null, release: Boolean = true) {
        // Example: report(k, NotInstalled, item, release = false) calls the listener but keeps
        // both entries, so a later Finished still reaches it; with release true both are removed
        // first, so a second report finds no listener.
        val listener = if (release) resultListeners.remove(key) else resultListeners[key]
        if (release) resultProviders.remove(key)
        listener?.invoke(status, item)
    }

    class ShareItem(
        @JvmField val label: String,
        @JvmField val packageName: String,
        @JvmField val className: String?,
        @JvmField val icon: Drawable?,
        @JvmField val multipleImages: Boolean
    )

    /** text replaces the screen's message; nativeShare false leaves the sharing to the caller. */
    class ShareResult(@JvmField val text: String? = null, @JvmField val nativeShare: Boolean = true)

    /**
     * Sealed, so a when over the outcome can cover every case; only Failed carries data, the
     * throwable.
     */
    sealed class ShareStatus {
        object Cancel : ShareStatus()
        object Delegated : ShareStatus()
        object NotInstalled : ShareStatus()
        class Failed(val error: Throwable) : ShareStatus()
        object Finished : ShareStatus()
    }
}
