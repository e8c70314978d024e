/*
 * Holds the root FrameLayout and its progress bar; root just returns rootView to satisfy
 * ViewBinding.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding

/** The views of layout activity_compress_pic (the picture-search compress screen). */
class FaqReplyItemBinding(
    val rootView: FrameLayout,
    val proCacheCircle: ProgressBar,
) : ViewBinding {
    override val root: FrameLayout get() = rootView
}
