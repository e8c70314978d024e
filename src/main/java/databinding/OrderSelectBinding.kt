/*
 * Inflates the order picker layout and binds all ten of its required children. The lookups run in
 * constructor order, and the first missing one aborts with its resource name.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.ViewPager
import app.resources.R
import net.lucode.hackware.magicindicator.MagicIndicator

/** The views of layout activity_order_select (the order picker sheet). */
class OrderSelectBinding(
    private val rootView: ConstraintLayout,
    val bottomLine: View,
    val close: AppCompatImageView,
    val closeClick: View,
    val content: ConstraintLayout,
    val gl22: Guideline,
    val magicIndicator: MagicIndicator,
    val otherArea: View,
    val title: TextView,
    val topLine: View,
    val viewPager: ViewPager,
) : ViewBinding {
    override val root: ConstraintLayout get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): OrderSelectBinding {
            // With no parent, the XML root's layout_ attributes have nothing to resolve against
            // and are dropped; nothing is attached.
            val view = inflater.inflate(R.layout.activity_order_select, null, false)
            // Each lookup's type comes from the matching constructor parameter, so a view of the
            // wrong class fails with a cast error there.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // Lookups run in this order, so if close and title are both absent, close is reported.
            return OrderSelectBinding(
                view as ConstraintLayout, find(R.id.bottom_line), find(R.id.close), find(R.id.close_click),
                find(R.id.content), find(R.id.gl_22), find(R.id.magic_indicator), find(R.id.other_area),
                find(R.id.title), find(R.id.top_line), find(R.id.view_pager)
            )
        }
    }
}
