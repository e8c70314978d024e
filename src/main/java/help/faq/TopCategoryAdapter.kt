/*
 * Binds the top-level rows of the sectioned help list, the only level its canBind accepts.
 * createViewHolder inflates the top-row layout and assembles the shared row binding by hand from
 * its child views. If a view cannot be found, it fails with that view's resource name. bind sets
 * the divider, loads the category icon from a URL with a placeholder, picks a localized title and
 * makes a tap toggle the row's section.
 */
package help.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.fenreto.feature.support.data.SupportItemWrapper
import databinding.HelpCategoryItemBinding
import app.mode.ExpandMode
import app.view.setThrottledClick as onSingleClick
import image.ImageLoader
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import java.util.Locale

class TopCategoryAdapter : ItemBinder<SectionViewHolder<SupportItemWrapper>, SupportItemWrapper>() {
    override fun canBind(item: Any?): Boolean {
        return item is SupportItemWrapper && item.level == SupportItemWrapper.Level.TOP
    }

    /**
     * Lookups run in the order divider, icon, title; if the icon is missing, the error names icon,
     * because missingId was updated just before that lookup.
     */
    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<SupportItemWrapper> {
        val root = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.item_help_category_top, parent, false)
        // Look up the child views one by one; the last id tried is the one reported as missing
        var missingId = ResourceIds.diver
        val diver = ViewBindings.findChildViewById<View>(root, missingId)
        if (diver != null) {
            missingId = ResourceIds.icon
            val icon = ViewBindings.findChildViewById<ImageView>(root, missingId)
            if (icon != null) {
                missingId = ResourceIds.title
                val title = ViewBindings.findChildViewById<TextView>(root, missingId)
                if (title != null) {
                    // The cast assumes the layout's root is a ConstraintLayout; any other root
                    // throws ClassCastException.
                    val layout = root as ConstraintLayout
                    return TopCategoryHolder(HelpCategoryItemBinding(layout, diver, icon, title, 1))
                }
            }
        }
        // Reached whenever any of the three lookups returns null.
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun bind(holder: SectionViewHolder<SupportItemWrapper>, item: SupportItemWrapper) {
        val topCategoryHolder = holder as TopCategoryHolder
        val topWidget = item as SupportItemWrapper
        // A checked value of null counts as unchecked, which leaves the divider visible.
        if (topWidget.checked == true) {
            topCategoryHolder.binding.diver.visibility = View.GONE
        } else {
            topCategoryHolder.binding.diver.visibility = View.VISIBLE
        }
        val context = topCategoryHolder.binding.root.context
        // The same drawable serves as placeholder while loading and as the error image, so a
        // failed load looks the same as one not yet loaded.
        val loader = ImageLoader.instance.with2(context)
        loader.enableCrossFade()
        loader.placeholder(IconResources.support_small_place_holder_ic)
        loader.error(IconResources.support_small_place_holder_ic)
        loader.load(topWidget.iconUrl())
        loader.into(topCategoryHolder.binding.icon)
        // As in the question binder, this when must be exhaustive, so the SUB_CATEGORY and FAQ
        // cases remain although canBind admits only TOP.
        topCategoryHolder.binding.title.text = when (topWidget.level) {
            SupportItemWrapper.Level.TOP -> {
                if (Locale.getDefault().language == "en") {
                    topWidget.topTitleEn()
                } else {
                    topWidget.topTitle()
                }
            }
            SupportItemWrapper.Level.SUB_CATEGORY -> {
                if (Locale.getDefault().language == "en") {
                    topWidget.subTitleEn()
                } else {
                    topWidget.subTitle()
                }
            }
            SupportItemWrapper.Level.FAQ -> {
                if (Locale.getDefault().language == "en") {
                    topWidget.faqTitleEn()
                } else {
                    topWidget.faqTitle()
                }
            }
        }
        // Installs the same MULTIPLE-mode toggle that the holder's init block sets up; the
        // position is read at click time.
        topCategoryHolder.binding.root.onSingleClick({
            topCategoryHolder.adapter.sections.toggle(topCategoryHolder.adapterPosition, ExpandMode.MULTIPLE)
        })
    }

    class TopCategoryHolder(val binding: HelpCategoryItemBinding) :
        SectionViewHolder<SupportItemWrapper>(binding.root) {
        /**
         * The lambda reads adapter and adapterPosition only when clicked, so neither needs to be
         * set when the holder is constructed.
         */
        init {
            itemView.onSingleClick({
                adapter.sections.toggle(adapterPosition, ExpandMode.MULTIPLE)
            })
        }
    }
}
