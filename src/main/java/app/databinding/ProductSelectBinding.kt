/*
 * ViewBinding that only holds the product picker sheet's views; variant is stored as given and not
 * read here.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

/** The views of layout activity_product_select (the product picker sheet). */
class ProductSelectBinding(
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
    val variant: Int,
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout so callers need no cast.
     */
    override val root: ConstraintLayout get() = rootView
}
