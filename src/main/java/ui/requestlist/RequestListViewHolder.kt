/*
 * Holds references to one ticket row's child views, looked up once when the row is created so that
 * binding need not search the view tree again. Each field is nullable because findViewById returns
 * null when the layout lacks that id. The adapter writes through these fields with safe calls.
 */
package ui.requestlist

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds

class RequestListViewHolder(
    val activity: Activity,
    itemView: View
) :
    RecyclerView.ViewHolder(itemView) {
    var avatarView: ImageView? = null
    var titleView: TextView? = null
    var idView: TextView? = null
    var timeView: TextView? = null
    var bodyView: TextView? = null
    var loadStatus: ProgressBar? = null
    var hintView: TextView? = null
    var listItemContainer: ViewGroup? = null
    var rootView: LinearLayout? = null

    /**
     * These lookups run once per inflated row, and a recycled holder keeps the same references.
     */
    init {
        this.avatarView = itemView.findViewById(ResourceIds.zs_request_list_item_avatar)
        this.titleView = itemView.findViewById(ResourceIds.zs_request_list_item_title)
        this.idView = itemView.findViewById(ResourceIds.zs_request_list_item_id)
        this.timeView = itemView.findViewById(ResourceIds.zs_request_list_item_time)
        this.bodyView = itemView.findViewById(ResourceIds.zs_request_list_item_body)
        this.hintView = itemView.findViewById(ResourceIds.zs_request_list_item_hint)
        this.listItemContainer = itemView.findViewById(ResourceIds.zs_request_list_item)
        this.rootView = itemView.findViewById(ResourceIds.request_root_view)
        this.loadStatus = itemView.findViewById(ResourceIds.load_status)
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
