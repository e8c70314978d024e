/*
 * Fills a grid of share targets from a fixed list; each position serves as the item id, and
 * getItem returns the target at that position.
 */
package sharing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.share.ui.ShareRegistry
import com.fenreto.lib.R

/**
 * The share grid's cells: each target's icon over its label.
 */
class ShareAdapter(
    private val items: List<ShareRegistry.ShareItem>,
    private val inflater: LayoutInflater
) : BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled cell is reused without inflating. Icon and label are always overwritten, so
        // nothing from its previous target remains.
        val view = convertView ?: inflater.inflate(R.layout.common_item_share, parent, false)
        val item = items[position]
        view.findViewById<ImageView>(R.id.common_item_share_icon).setImageDrawable(item.icon)
        view.findViewById<TextView>(R.id.common_item_share_name).text = item.label
        return view
    }
}
