/*
 * A ViewBinding for an included preview layout, holding its image and three text views.
 */
package o9

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The views of layout puzzle_include_preview (the photo with its description, price and WhatsApp
 * overlays), built by the page that includes it.
 */
class LayoutBinding(
    private val rootView: ConstraintLayout,
    val ivPicture: ImageView,
    val tvDesc: AppCompatTextView,
    val tvPrice: AppCompatTextView,
    val tvWhatsApp: AppCompatTextView,
) : ViewBinding {
    /**
     * Exposes the private root view under the ViewBinding name.
     */
    override val root: ConstraintLayout get() = rootView
}
