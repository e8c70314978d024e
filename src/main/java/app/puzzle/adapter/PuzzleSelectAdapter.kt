/*
 * Shows photo paths as square thumbnails in a RecyclerView, with any number of them marked.
 * toggleSelection adds or removes a position in selectedPositions and posts a payload refresh. On
 * a full bind, onBindViewHolder decodes the thumbnail, and on every bind it sets the mark from
 * selectedPositions. Taps reach mCallback with the adapter position.
 */
package app.puzzle.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.BinderRegistry
import androidx.viewbinding.ViewBindings as ViewLookup
import app.solraren.DeviceInfo
import app.ids.LayoutIds
import app.ids.ViewIds
import app.ui.widgets.BitmapUtils

class PuzzleSelectAdapter(
    private val inflater: LayoutInflater?,
    private val paths: List<String>?,
    private val mCallback: (View, Int) -> Unit
): RecyclerView.Adapter<PuzzleSelectAdapter.SelectViewHolder>() {

    class SelectViewHolder(val binding: BinderRegistry) : RecyclerView.ViewHolder(binding.rootView as ConstraintLayout)

    // 点击监听
    private val clickListener = View.OnClickListener { v ->
        val pos = (v.parent as? RecyclerView)?.getChildAdapterPosition(v) ?: RecyclerView.NO_POSITION
        if (pos != RecyclerView.NO_POSITION) {
            mCallback(v, pos)
        }
    }

    /**
     * A third of the screen width, for example 1080 / 3 = 360, used as the decode size.
     */
    private val itemWidth: Int by lazy { (DeviceInfo.getScreenWidth() / 3.0f ).toInt() }
    /**
     * Selected positions in the order they were chosen; for example, toggling 3, 1, then 3 leaves
     * [1].
     */
    val selectedPositions = ArrayList<Int>()


    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): SelectViewHolder {
        // inflater and paths must be non-null, or the !! here and in getItemCount throws.
        val view: View = inflater!!.inflate(LayoutIds.puzzle_item_puzzle_select, parent, false)
        val ivPicture = ViewLookup.findChildViewById(view, ViewIds.iv_picture) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(ViewIds.iv_picture))
        val ivSelect = ViewLookup.findChildViewById(view, ViewIds.iv_select) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(ViewIds.iv_select))
        val binding = BinderRegistry(view as ConstraintLayout, ivPicture, ivSelect)
        (binding.rootView as ConstraintLayout).setOnClickListener(clickListener)
        return SelectViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: SelectViewHolder,
        position: Int
    ) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    // payloads 为空，则首次加载
    override fun onBindViewHolder(
        holder: SelectViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // Only a full bind decodes the file. Payload binds skip decoding and fall through to the
        // mark update, and the payload strings are never read, since the state comes from
        // selectedPositions.
        if (payloads.isEmpty()) {
            val path = paths!![position]
            val bitmap: Bitmap? = BitmapUtils.decodeSampledFile(path,itemWidth,itemWidth)
            (holder.binding.firstChild as ImageView).setImageBitmap( bitmap )
        }

        // 更新选择状态
        (holder.binding.secondChild as ImageView).isSelected = selectedPositions.contains(position)
    }

    fun toggleSelection(position: Int) {
        // Out-of-range positions, including NO_POSITION (-1), are ignored.
        if (position < 0 || position >= itemCount) {
            return
        }

        if (selectedPositions.contains(position)) {
            // On a list of Int, remove with an Int argument removes that value, not the element at
            // that index.
            selectedPositions.remove(position)
            notifyItemChanged(position,"cancel")
        } else {
            selectedPositions.add(position)
            notifyItemChanged(position,"select")
        }
    }

    override fun getItemCount(): Int = paths!!.size
}
