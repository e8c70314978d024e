/*
 * Posts LoadingEvent(false) on the first global layout of the fragment's preview root, then stays
 * detached.
 */
package app.puzzle.ui

import android.view.ViewTreeObserver
import app.download.EventBus
import event.LoadingEvent
import com.fenreto.feature.puzzle.fragment.PuzzleModeFragment

class PreviewLayoutListener(private val fragment: PuzzleModeFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregistering first means later layout passes never post the event again.
        fragment.mPreviewBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        EventBus.post(LoadingEvent(false))
    }
}
