/*
 * Holds the views of the puzzle edit page: three editable fields (description, price, WhatsApp),
 * each with an edit row, a hint, a Group and, for some, a count text, plus a scroll container.
 * toolbar and inclPreview are the bindings of included layouts, nested here instead of flattened,
 * so their views are reached through them.
 */
package od

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import toolbar.LayoutBinding as ToolbarBinding

/** The views of layout puzzle_fragment_edit, built by PuzzleEditFragment.createView. */
class PuzzleEditBinding(
    private val rootView: LinearLayout,
    val clPuzzleEdit: ConstraintLayout,
    val etDesc: EditText,
    val etPrice: EditText,
    val etWhatsApp: EditText,
    val glLeft: Guideline,
    val groupDesc: Group,
    val groupPrice: Group,
    val groupWhatsApp: Group,
    val inclPreview: o9.LayoutBinding,
    val llDescEdit: LinearLayout,
    val llPriceEdit: LinearLayout,
    val llWhatsAppEdit: LinearLayout,
    val slPuzzleEdit: ScrollView,
    val toolbar: ToolbarBinding,
    val tvDescHint: AppCompatTextView,
    val tvDescNumber: TextView,
    val tvPriceHint: AppCompatTextView,
    val tvPuzzleHint: TextView,
    val tvWhatsAppHint: AppCompatTextView,
    val tvWhatsAppNumber: TextView,
    val vBottom: View,
) : ViewBinding {
    /**
     * The LinearLayout passed first becomes the ViewBinding root.
     */
    override val root: LinearLayout get() = rootView
}
