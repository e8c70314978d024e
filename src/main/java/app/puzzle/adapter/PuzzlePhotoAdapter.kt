/*
 * Shows puzzle mode tiles in a RecyclerView and keeps at most one of them highlighted.
 * onCreateViewHolder inflates a tile, collects its child views and sets the tile width. On a full
 * bind, onBindViewHolder fills in the text and the picture. On a payload bind it only restyles the
 * selection. setSelectedItem updates selectedPositions and selectedPosition, then posts Boolean
 * payloads that applySelectionStyle turns into a scale animation, while taps are passed to
 * mCallback with the adapter position.
 */
package app.puzzle.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.BinderRegistry
import app.binding.InclItemPuzzleBinding
import androidx.viewbinding.ViewBindings as ViewLookup
import app.solraren.DeviceInfo
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.ViewIds
import app.ui.widgets.BitmapUtils
import feature.puzzle.PuzzleConfig

// Adapter：RecyclerView 适配器 —— 拼图，Adapter：单选逻辑、Payload 实现局部刷新
class PuzzlePhotoAdapter(
    var multiBitmap: Bitmap?,
    private val mWatsAppStr: String,
    val inflater: LayoutInflater?,
    private val mInfoList: List<PuzzleConfig>,
    private val mCallback: (View, Int) -> Unit
  
) : RecyclerView.Adapter<PuzzlePhotoAdapter.PuzzleViewHolder>() {

    /**
     * Position of the currently highlighted tile, or -1 before any selection; setSelectedItem
     * reads it to find the tile to unhighlight.
     */
    var selectedPosition : Int = -1
    /**
     * Tile width, also used as the decode size; for example a 1080 px wide screen gives 1080 /
     * 3.85 = 280.5, truncated to 280. The lazy delegate reads the screen width once, on first use.
     */
    private val itemWidth: Int by lazy { (DeviceInfo.getScreenWidth() / 3.85f ).toInt() }

    // 已选择的position 集合 【此为关键】
    val selectedPositions: HashSet<Int> = HashSet()


    // 点击监听
    private val clickListener = View.OnClickListener { v ->
        val pos = (v.parent as? RecyclerView)?.getChildAdapterPosition(v) ?: RecyclerView.NO_POSITION
        // getChildAdapterPosition yields NO_POSITION when the view is no longer tied to an adapter
        // item, for example during removal, and such taps are dropped.
        if (pos != RecyclerView.NO_POSITION) {
            mCallback(v, pos)
        }
    }

    class PuzzleViewHolder(
        val binding: BinderRegistry,
        val mInclBinding: InclItemPuzzleBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PuzzleViewHolder {
        /**
         * inflater must be non-null here, or the !! throws; passing parent with attachToRoot false
         * gives the root RecyclerView layout params without adding it to the list.
         */
        val view: View = inflater!!.inflate(LayoutIds.puzzle_item_puzzle_mode, parent, false)

        // 逐个查找子视图，缺失时抛出异常
        val inclView: View = ViewLookup.findChildViewById(view, ViewIds.incl_item_mode)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(ViewIds.incl_item_mode))
        val clItemPuzzle = inclView as ConstraintLayout
        /**
         * Each lookup casts to the expected widget type, so a view of another type throws
         * ClassCastException, while a missing id throws NullPointerException naming the resource.
         */
        val ivDesc = ViewLookup.findChildViewById(inclView, ViewIds.iv_desc) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inclView.resources.getResourceName(ViewIds.iv_desc))
        val ivPicture = ViewLookup.findChildViewById(inclView, ViewIds.iv_picture) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inclView.resources.getResourceName(ViewIds.iv_picture))
        val ivPrice = ViewLookup.findChildViewById(inclView, ViewIds.iv_price) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + inclView.resources.getResourceName(ViewIds.iv_price))
        val space = ViewLookup.findChildViewById(inclView, ViewIds.space) as Space?
            ?: throw NullPointerException("Missing required view with ID: " + inclView.resources.getResourceName(ViewIds.space))
        val tvWhatsApp = ViewLookup.findChildViewById(inclView, ViewIds.tv_whats_app) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + inclView.resources.getResourceName(ViewIds.tv_whats_app))
        val inclItemMode = InclItemPuzzleBinding(clItemPuzzle, clItemPuzzle, ivDesc, ivPicture, ivPrice, space, tvWhatsApp)
        val tvDesc = ViewLookup.findChildViewById(view, ViewIds.tv_Desc) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(ViewIds.tv_Desc))

        val binding = BinderRegistry(view as LinearLayout, inclItemMode, tvDesc)
        /**
         * The listener sits on the root view, so v.parent in clickListener is the RecyclerView
         * itself.
         */
        binding.root.setOnClickListener(clickListener)
        val inclBinding: InclItemPuzzleBinding = binding.firstChild as InclItemPuzzleBinding

        // 拼图按钮
        val params: LinearLayout.LayoutParams =
            inclBinding.clItemPuzzle.layoutParams as LinearLayout.LayoutParams
        /**
         * The cast above requires the included tile to be a direct child of a LinearLayout; only
         * the width is overridden, and the height keeps the layout value.
         */
        params.width = itemWidth
        inclBinding.clItemPuzzle.layoutParams = params
        return PuzzleViewHolder(binding, inclBinding)
    }

    override fun onBindViewHolder(
        holder: PuzzleViewHolder,
        position: Int
    ) {
        // An empty payload list routes this call to the full bind branch.
        onBindViewHolder(holder, position, mutableListOf())
    }

    // payloads 为空，则首次加载
    override fun onBindViewHolder(
        holder: PuzzleViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // RecyclerView passes an empty list for a full bind, while refreshes posted by
        // setSelectedItem arrive with Boolean payloads and skip this branch.
        if (payloads.isEmpty()) {
            val item: PuzzleConfig = mInfoList[position]
            val mode: PuzzleConfig.PuzzleMode = item.mode
            // A null tag becomes an empty path that goes to the decoder like any other path; a
            // null result shows the placeholder below.
            val path: String = item.tag ?: ""

            // 显示类型描述
            (holder.binding.secondChild as TextView).setText(mode.stringResId)
            (holder.mInclBinding.tvWhatsApp as TextView).setText(mWatsAppStr)

            // 加载图片
            val bitmap: Bitmap? = if (mode == PuzzleConfig.PuzzleMode.Multi) {
                 // Multi tiles all show the bitmap held in multiBitmap, which can be reassigned
                 // from outside; a new value appears only when the item is bound again.
                 multiBitmap
            } else {
                // Other modes decode their file at itemWidth by itemWidth, on the thread running
                // the bind.
                BitmapUtils.decodeSampledFile(path,itemWidth,itemWidth)
            }
            if (bitmap!=null) {
                (holder.mInclBinding.ivPicture as ImageView).setImageBitmap( bitmap )
            } else {
                (holder.mInclBinding.ivPicture as ImageView).setImageResource( DrawableIds.puzzle_im_mutable_small )
            }

            // 根据模式决定显示哪个可视化元素
            BitmapUtils.setModeVisibility(mode,holder.mInclBinding.ivDesc as ImageView,holder.mInclBinding.ivPrice as ImageView,holder.mInclBinding.tvWhatsApp as TextView)

            // 设置背景
            val isSelected = selectedPositions.contains(position)
            // Full binds style without animation, so a recycled holder takes the right scale at
            // once instead of animating from the previous item's scale.
            applySelectionStyle(holder.binding,holder.mInclBinding, isSelected, false)
            return
        }

        // 动态更新 已选择的状态（带动画）
        val isSelected = payloads.last() as Boolean
        // Several payloads can be merged into one bind; the last one holds the newest selection
        // state.
        applySelectionStyle(holder.binding, holder.mInclBinding,isSelected,true)
       
    }

    private fun applySelectionStyle(
        binding: BinderRegistry,
        inclBinding: InclItemPuzzleBinding,
        isSelected: Boolean,
        animate: Boolean
    ) {
        // Selected tiles get a red ring background, a red bold label and a 5 percent larger size;
        // unselected tiles get no background, a black regular label and normal size.
        if (isSelected) {
            inclBinding.clItemPuzzle.setBackgroundResource( DrawableIds.puzzle_circle_red_w3 )
            (binding.secondChild as TextView).setTextColor(Color.parseColor("#F2354E"))
            (binding.secondChild as TextView).typeface = Typeface.DEFAULT_BOLD
        } else {
            inclBinding.clItemPuzzle.background = null
            (binding.secondChild as TextView).setTextColor(Color.BLACK)
            (binding.secondChild as TextView).typeface = Typeface.DEFAULT
        }

        if (animate) {
            // Starting from the current scale lets a new animation continue from wherever an
            // interrupted one stopped, for example from 1.02 down to 1.0.
            val startScaleX = inclBinding.clItemPuzzle.scaleX
            val startScaleY = inclBinding.clItemPuzzle.scaleY
            val endScale = if (isSelected) 1.05f else 1f
            val animX = ObjectAnimator.ofFloat(
                inclBinding.clItemPuzzle, "scaleX", startScaleX, endScale
            )
            val animY = ObjectAnimator.ofFloat(
                inclBinding.clItemPuzzle, "scaleY", startScaleY, endScale
            )
            AnimatorSet().apply {
                // Both axes run together, so the tile scales evenly.
                play(animX).with(animY)
                start()
            }
        } else {
            val endScale = if (isSelected) 1.05f else 1f
            inclBinding.clItemPuzzle.scaleX = endScale
            inclBinding.clItemPuzzle.scaleY = endScale
        }
    }

    fun setSelectedItem(position: Int) {
        // add returns false when the position is already in the set, so selecting the highlighted
        // tile again changes nothing and posts no refresh.
        if ( !selectedPositions.add(position) ) {
            return
        }

        // 通知当前选中的项已更改
        notifyItemChanged(position,true)

        // Example: with tile 2 selected, selecting 5 makes the set {2, 5} and posts true for 5,
        // then removes 2 and posts false for it, leaving {5} and selectedPosition 5.
        if (selectedPosition != -1) {
            // 移除之前选中的项
            selectedPositions.remove(selectedPosition)

            // 通知之前选中的项已更改
            notifyItemChanged(selectedPosition,false)
        }
        // Stored after the removal step, so the next call treats this position as the previous
        // one.
        selectedPosition = position
    }


    override fun getItemCount(): Int = mInfoList.size
}
