/*
 * Shows logistics lines as rows that start with a car icon, followed by the line's text with links
 * wired to the onClick callback. The first row is coloured yellow and every other row grey. Rows
 * are recycled through a holder kept as the root view's tag.
 */
package support.ui

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import bindings.BinderRegistry
import com.fenreto.feature.support.view.SupportLinkTextView
import app.resources.R.color as ColorRes
import app.resources.R.drawable as IconResources
import app.support.SupportUtil

class LogisticsAdapter(
    val items: List<String>,
    val onClick: (String, View) -> Unit,
) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val holder: LogisticsViewHolder
        if (convertView == null) {
            holder = LogisticsViewHolder(
                BinderRegistry.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        } else {
            holder = convertView.tag as LogisticsViewHolder
        }
        // Only position 0 is highlighted; for example, three items give yellow, grey, grey.
        val colorRes: Int = if (position == 0) ColorRes.support_logistics_yellow else ColorRes.support_grey_88
        holder.textView.setTextColor(
            ContextCompat.getColor(parent.context, colorRes)
        )
        val linkText = holder.textView
        val builder = SpannableStringBuilder()
        builder.append("##")
        // The two placeholder characters are replaced by the car icon
        builder.setSpan(
            ImageSpan(parent.context, IconResources.support_ic_logistics_car), 0, 2, 17
        )
        // linkifyText receives onClick, so taps on links in a row are passed back to the adapter's
        // caller.
        builder.append(
            SupportUtil.linkifyText(true, items[position], onClick)
        )
        linkText.text = builder
        // Without a link movement method, the clickable spans in the text would not react to
        // touches.
        holder.textView.movementMethod = LinkMovementMethod.getInstance()
        return holder.root
    }

    /**
     * Runs once per inflated row: it stores itself as the root's tag for getView to reuse, clears
     * the text padding and changes the text width.
     */
    inner class LogisticsViewHolder(binding: BinderRegistry) {
        val root: View
        val textView: SupportLinkTextView

        init {
            // Throws ClassCastException if the binding's root is not a FrameLayout.
            root = binding.root as FrameLayout
            textView = binding.linkText
            root.tag = this
            textView.setPadding(0, 0, 0, 0)
            val layoutParams =
                textView.layoutParams
            layoutParams.width = -1
            textView.layoutParams = layoutParams
        }
    }
}
