/*
 * Holds the share-link sheet's close icon, title, eight share targets and outside area. It is
 * built only through its constructor.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding

/** The views of layout share_activity_share_link (the share-link sheet). */
class ShareLinkBinding(
    private val rootView: LinearLayout,
    val ivClose: AppCompatImageView,
    val tvFacebook: AppCompatTextView,
    val tvFbLite: AppCompatTextView,
    val tvLine: AppCompatTextView,
    val tvMessenger: AppCompatTextView,
    val tvTelegram: AppCompatTextView,
    val tvTitle: AppCompatTextView,
    val tvWhatsapp: AppCompatTextView,
    val tvWhatsappB: AppCompatTextView,
    val vOut: View,
) : ViewBinding {
    /**
     * Returns rootView to satisfy ViewBinding.
     */
    override val root: LinearLayout get() = rootView
}
