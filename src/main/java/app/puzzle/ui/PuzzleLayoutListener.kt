/*
 * Runs once after the edit screen's first layout. If the activity is still active, it shows the
 * start photo in the preview, sizes the preview to that photo capped at the preview bounds and
 * scales the text views to match. It then hides the loading indicator no sooner than 800 ms after
 * the fragment's creation time.
 */
package app.puzzle.ui

import android.os.SystemClock
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.ui.widgets.MultiImageHelper
import app.download.EventBus
import com.fenreto.feature.puzzle.fragment.PuzzleEditFragment
import event.LoadingEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.ActivityStateUtil

internal class PuzzleLayoutListener(private val fragment: PuzzleEditFragment) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregistering first keeps later layout passes, including the one caused by the resize
        // below, from running this again.
        fragment.mBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        fragment.apply {
            // An out-of-range start index falls back to an empty path.
            val currentFilePath = mFilePathList.getOrElse(startIndex) { "" }

            if (ActivityStateUtil.isActive(this@apply)) {
                val decoded = decodeScaledBitmap(currentFilePath)
                mPreviewBinding.ivPicture.setImageBitmap(decoded.first)
                val options = decoded.second

                val width = options.width
                val height = options.height

                val layoutParams = mPreviewBinding.root.layoutParams as FrameLayout.LayoutParams
                layoutParams.height = minOf(height, previewHeight)
                layoutParams.width = minOf(width, previewWidth)
                mPreviewBinding.root.layoutParams = layoutParams

                val scale = fragment.computeScaleFactor(options)

                MultiImageHelper.applyPivotScale(
                    scale,
                    mPreviewBinding.tvDesc,
                    descTextWidth.toInt(),
                    mPreviewBinding.tvPrice, priceTextSize.y,
                    mPreviewBinding.tvWhatsApp, whatsAppTextSize.x, whatsAppTextSize.y
                )
            }

            // Example: created 300 ms ago gives a 500 ms wait, and 1000 ms ago clamps to 0.
            var waitTime = 800 - (SystemClock.elapsedRealtime() - createdAtMillis)
            if (waitTime < 0) waitTime = 0
            GlobalScope.launch(Dispatchers.Main) {
                delay(waitTime)
                EventBus.post(LoadingEvent(false))
            }
        }


    }
}
