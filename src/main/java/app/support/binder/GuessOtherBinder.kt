/*
 * Renders a GuessOther chat message as a horizontal strip of category cards and an optional grid
 * of consult-style choices. Both bind and bindWithPayloads lead to bindItem, which sets the prompt
 * text, rebuilds the grid through the holder's bindGridOptions and refills the holder's single
 * ListAdapter. bindGridOptions takes the grid choices from the message's extra: its ticket type,
 * order count, and product and other flags. Category cards pass taps through a
 * SupportQuestionClickListener to myClickCallback. Both adapters size their cells from the screen
 * width and the measured height of their texts.
 */
package app.support.binder

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.Message2
import app.chat.QuestionItem
import app.chat.TicketInfo
import app.click.SupportQuestionClickListener
import app.view.setThrottledClick as setDebouncedClickListener
import app.extra.MessageExtra as SupportOptions
import androidx.core.content.ContextCompat
import appcontext.AppContextHolder as NipAppContext
import app.core.ClickCallbackListener
import app.solraren.DeviceInfo
import app.items.BinderRegistry
import androidx.viewbinding.ViewBindings
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.support.SupportUtil
import app.views.ErrorStateBinding
import com.fenreto.feature.support.util.ManualTicketType
import kotlin.math.max

class GuessOtherBinder constructor(
    private val hasGuessOptions: Boolean,
    private val myOtherClickCallback: Function1<ConsultStyle, Unit>,
    private val myClickCallback: Function5<Message2, String, String, String, ManualTicketType, Unit>,

    ) : ItemBinder<SectionViewHolder<Message2>, Message2>() {

    override fun bind(holder: SectionViewHolder<Message2>, item: Message2) {
        bindItem(holder as GuessOtherHolder, item)
    }

    override fun bindWithPayloads(holder: SectionViewHolder<Message2>, item: Message2, payloads: MutableList<Any?>) {
        val guessHolder = holder as GuessOtherHolder
        // Only the last payload counts. Payloads [x, "GuessOtherExtra"] refresh just the grid,
        // while ["GuessOtherExtra", x], a last payload that is not a String, or an empty list all
        // lead to a full rebind.
        val payload: String? = if (payloads.isNotEmpty()) payloads.last() as? String else null
        if (payload == GUESS_OTHER_EXTRA_PAYLOAD) {
            guessHolder.bindGridOptions(item.extra)
        } else {
            bindItem(guessHolder, item)
        }
    }

    override fun canBind(item: Any): Boolean {
        return (item is Message2) && (item.type == Message2.MessageType.GuessOtherType) && (item.guess != null)
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<Message2> {
        val inflater = LayoutInflater.from(parent.context)
        val layoutRes = LayoutRes.support_binder_guess_other_layout
        val view = inflater.inflate(layoutRes, parent, false)

        // missingId holds the ID being searched at each step, so the thrown message names the
        // first view missing from the layout.
        var missingId = ResourceIds.support_support_guess_other_grid
        val gridView = ViewBindings.findChildViewById<View>(view, missingId) as GridView?
        if (gridView != null) {
            missingId = ResourceIds.support_support_guess_other_list
            val recyclerView = ViewBindings.findChildViewById<View>(view, missingId) as RecyclerView?
            if (recyclerView != null) {
                missingId = ResourceIds.support_support_guess_other_title
                val titleView = ViewBindings.findChildViewById<View>(view, missingId) as TextView?
                if (titleView != null) {
                    val binding = ErrorStateBinding(view as ConstraintLayout, gridView, recyclerView, titleView)
                    return GuessOtherHolder(hasGuessOptions, myClickCallback, myOtherClickCallback, binding)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun bindItem(holder: GuessOtherHolder, item: Message2) {
        val guessAsk = requireNotNull(item.guess)
        // The categories are copied into a new ArrayList before the adapter's own list is cleared
        // and refilled.
        val categoryList = ArrayList(guessAsk.categoryList)

        (holder.binding.third as TextView).text = guessAsk.orWantText

        holder.bindGridOptions(item.extra)
        // The holder's init has already created the adapter, so value returns that same instance.
        // Its whole list is then replaced and redrawn through notifyDataSetChanged, with no
        // per-item diffing.
        val adapter = holder.innerAdapter.value
        adapter.myList.clear()
        adapter.myList.addAll(categoryList)
        adapter.notifyDataSetChanged()
    }

    class GuessOtherHolder constructor(
        private val hasAddOption: Boolean,
        supportClickCallback: Function5<Message2, String, String, String, ManualTicketType, Unit>,
        val myOtherClickCallback: Function1<ConsultStyle, Unit>,
        val binding: ErrorStateBinding,
    ) : SectionViewHolder<Message2>(binding.root as ConstraintLayout) {

        /**
         * Lazy so that one adapter is built per holder with this holder passed to its click
         * listener. The init block forces it right away.
         */
        val innerAdapter = lazy {
            ListAdapter(hasAddOption, SupportQuestionClickListener(supportClickCallback, this))
        }

        init {
            val context = NipAppContext.getAppContext()
            val iconRes = IconResources.support_divider_tran_wh6
            val drawable = requireNotNull(ContextCompat.getDrawable(context, iconRes))
            val recyclerView = binding.second as RecyclerView

            // Remove existing ItemDecoration if there is any
            if (recyclerView.itemDecorationCount > 0) {
                // Only the decoration at index 0 is removed, so a RecyclerView that already has
                // one keeps a single divider after the one below is added.
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.adapter = innerAdapter.value

            // Cards scroll horizontally, and the divider drawable is drawn between them along that
            // axis.
            val manager = LinearLayoutManager(recyclerView.context)
            val orientation = RecyclerView.HORIZONTAL
            manager.orientation = orientation
            val layoutManager = manager
            recyclerView.layoutManager = layoutManager
            val decoration = DividerItemDecoration(recyclerView.context, RecyclerView.HORIZONTAL)
            decoration.setDrawable(drawable)
            recyclerView.addItemDecoration(decoration)
        }

        /**
         * Returns the binding on every path. Null options just hide the grid.
         */
        fun bindGridOptions(supportOptions: SupportOptions?): ErrorStateBinding {
            val gridView = binding.first as GridView
            if (supportOptions == null) {
                gridView.visibility = View.GONE
                return binding
            }

            val hasProducts = supportOptions.hasProducts
            val hasOrders: Boolean = supportOptions.orderCount > 0
            val hasOthers = supportOptions.hasOthers

            val gridOptions = mutableListOf<ConsultStyle>()
            // Product tickets offer an order consult only when orderCount > 0. Order tickets offer
            // OtherOrderConsultStyle only with more than one order. Both of these end with
            // OtherConsultStyle, which Other tickets never get. For example, an Order ticket with
            // orderCount 1 and hasOthers true yields [OtherConsultStyle, ManualConsultStyle].
            when (supportOptions.ticketType) {
                TicketInfo.TicketType.Product -> {
                    if (hasOrders) {
                        gridOptions.add(ConsultStyle.OrderConsultStyle)
                    }
                    gridOptions.add(ConsultStyle.OtherConsultStyle)
                }

                TicketInfo.TicketType.Order -> {
                    if (supportOptions.orderCount > 1) {
                        gridOptions.add(ConsultStyle.OtherOrderConsultStyle)
                    }
                    gridOptions.add(ConsultStyle.OtherConsultStyle)
                }

                TicketInfo.TicketType.Other -> {
                    if (hasOrders) {
                        gridOptions.add(ConsultStyle.OrderConsultStyle)
                    }
                    if (hasProducts) {
                        gridOptions.add(ConsultStyle.ProductConsultStyle)
                    }
                }

                // The other ticket types offer no consult choice of their own.
                else -> {}
            }

            // ManualConsultStyle goes last for any ticket type, including the types that the when
            // skips.
            if (hasOthers) {
                gridOptions.add(ConsultStyle.ManualConsultStyle)
            }

            // An empty list hides the grid instead of showing an empty one. For example, an Other
            // ticket with no orders, no products and hasOthers false ends up here.
            if (gridOptions.isEmpty()) {
                gridView.visibility = View.GONE
                return binding
            }

            // The listener and adapter are given the same list, so a clicked position matches the
            // cell drawn there.
            gridView.onItemClickListener = GridItemClickListener(this, gridOptions)
            gridView.adapter = MyGridAdapter(gridOptions)
            gridView.visibility = View.VISIBLE
            return binding
        }
    }

    class ListAdapter constructor(
        private val showIcon: Boolean,
        private val clickListener: ClickCallbackListener<QuestionItem>,
    ) : RecyclerView.Adapter<ListItemHolder>() {

        /**
         * About 4.75 cards fit across the screen; on a screen 1080 px wide, each card is (1080 /
         * 4.75).toInt() = 227 px. The screen width is read once per adapter.
         */
        private val itemWidth: Int by lazy {
            (DeviceInfo.getScreenWidth() / 4.75F).toInt()
        }

        /**
         * This stays null until the first onCreateViewHolder call measures a height; that value is
         * reused for every later card.
         */
        private var cachedItemHeight: Int? = null

        /**
         * Filled only by bindItem, which clears and refills it before calling
         * notifyDataSetChanged.
         */
        val myList = ArrayList<QuestionItem>()

        override fun getItemCount(): Int {
            return myList.size
        }

        override fun onBindViewHolder(
            holder: ListItemHolder, position: Int
        ) {
            val item = myList[position]
            val itemBinding = holder.binding

            val iconIv = itemBinding.supportSupportGuessOtherIcon as ImageView
            var icon: String = item.icon
            when (showIcon) {
                false -> iconIv.visibility = View.GONE

                true -> {
                    iconIv.visibility = View.VISIBLE
                    kotlin.runCatching {
                        // When the string contains a comma, only its second comma-separated
                        // segment is decoded. An exception from splitting or Base64.decode is
                        // caught and leaves the icon empty. BitmapFactory.decodeByteArray returns
                        // null for bytes it cannot decode, which also shows no image.
                        if (icon.contains(",")) {
                            icon = icon.split(",").get(1)
                        }
                        val decode = Base64.decode(icon, Base64.DEFAULT)
                        val image = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                        iconIv.setImageBitmap(image)
                    }.onFailure {
                        iconIv.setImageBitmap(null)
                    }
                }
            }

            itemBinding.root.setDebouncedClickListener({
                // The position is read at tap time, so the item passed on follows any moves made
                // after binding. The value 2 is passed to the listener as it stands.
                clickListener.onClick(2, myList[holder.adapterPosition])
            })

            (itemBinding.supportSupportGuessOtherText as TextView).text = item.text
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
            val inflater = LayoutInflater.from(parent.context)
            val layoutRes = LayoutRes.support_binder_guess_other_item_layout
            val itemView = inflater.inflate(layoutRes, parent, false)

            var missingId = ResourceIds.support_support_guess_other_icon
            val iconView = ViewBindings.findChildViewById<View>(itemView, missingId) as ImageView?
            val textView = if (iconView != null) {
                missingId = ResourceIds.support_support_guess_other_text
                ViewBindings.findChildViewById<View>(itemView, missingId) as TextView?
            } else {
                null
            }
            if ((iconView == null) || (textView == null)) {
                val resourceName = itemView.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            val myBinding = BinderRegistry(itemView as LinearLayout, iconView, textView)

            val itemLp = myBinding.root.layoutParams
            itemLp.width = itemWidth

            val itemTv = myBinding.supportSupportGuessOtherText as TextView

            // The item height is measured once from the current list and reused afterwards
            itemLp.height = this.cachedItemHeight ?: run {
                // Text wraps within the card width less 8 dp. The tallest question sets
                // textHeight, and padding drops from 10 dp to 4 dp if any question needs more than
                // two lines. The icon adds 44 dp, or 16 dp without it. For example, with icons
                // shown and no question over two lines, the height is dpToPx(54F) plus the tallest
                // text height. If myList is empty at this moment, textHeight stays 0.
                val textWidth = itemWidth - DeviceInfo.dpToPx(8F)
                var padding = 10F
                var textHeight = 0
                for (question in myList) {
                    val layout = SupportUtil.buildStaticLayout(question.text, itemTv, textWidth)
                    if (layout.lineCount > 2) {
                        padding = 4F
                    }
                    textHeight = max(textHeight, layout.height)
                }
                val additionalHeight = padding + (if (showIcon) 44F else 16F)
                DeviceInfo.dpToPx(additionalHeight) + textHeight
            }.also {
                cachedItemHeight = it
            }
            myBinding.root.layoutParams = itemLp
            return ListItemHolder(myBinding)
        }
    }

    class ListItemHolder constructor(
        val binding: BinderRegistry,
    ) :
        RecyclerView.ViewHolder(binding.root)

    class MyGridAdapter constructor(
        private val items: List<ConsultStyle>,
    ) : BaseAdapter() {

        /**
         * Three cells share the screen width less 40 dp. For example, a 1080 px screen where 40 dp
         * is 110 px gives (970 / 3F).toInt() = 323 px per cell.
         */
        private val gridItemWidth: Int by lazy {
            val width = DeviceInfo.getScreenWidth()
            val space = DeviceInfo.dpToPx(40F)
            (((width - space) / 3F)).toInt()
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return this.items.size
        }

        override fun getItem(position: Int): Any {
            return this.items[position]
        }

        override fun getView(
            i: Int, view: View?, viewGroup: ViewGroup
        ): View {
            // A recycled view is reused through its tag, which ViewHolder's init sets to itself.
            // So the inflating branch runs only for cells the grid has not created yet.
            val viewHolder = when (view) {
                null -> {
                    val inflater = LayoutInflater.from(viewGroup.context)
                    val layoutRes = LayoutRes.support_binder_guess_other_item_grid_layout
                    val itemView = inflater.inflate(layoutRes, viewGroup, false)
                    val itemLayout = itemView as LinearLayout
                    var missingId = ResourceIds.support_support_grid_item_icon
                    val iconIv = ViewBindings.findChildViewById<View>(itemLayout, missingId) as ImageView?
                    val textView = if (iconIv != null) {
                        missingId = ResourceIds.support_support_grid_item_text
                        ViewBindings.findChildViewById<View>(itemLayout, missingId) as TextView?
                    } else {
                        null
                    }
                    if ((iconIv == null) || (textView == null)) {
                        val resourceName = itemLayout.resources.getResourceName(missingId)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }

                    // The cell root is passed as both root and first, so the background set
                    // through first lands on the whole cell.
                    val binding = ErrorStateBinding(
                        itemLayout,
                        itemLayout,
                        iconIv,
                        textView,
                    )

                    ViewHolder(binding)
                }

                else -> {
                    view.tag as ViewHolder
                }
            }

            val viewBinding = viewHolder.itemBinding
            val textView = viewBinding.third as TextView

            // Every call measures all titles at the cell width less 12 dp and sets this text view
            // to the tallest. Every cell therefore gets the same text height, so the rows line up.
            val itemLp = textView.layoutParams as LinearLayout.LayoutParams
            val textWidth = gridItemWidth - DeviceInfo.dpToPx(12F)
            var itemHeight = 0
            items.forEach {
                val text = NipAppContext.getAppContext().getString(it.titleRes)
                val staticLayout = SupportUtil.buildStaticLayout(text, textView, textWidth)
                itemHeight = max(itemHeight, staticLayout.height)
            }
            itemLp.height = itemHeight
            textView.layoutParams = itemLp

            val item = items[i]
            (viewBinding.second as ImageView).isVisible = (item == ConsultStyle.ManualConsultStyle)
            (viewBinding.third as TextView).setTextColor(item.color)
            (viewBinding.third as TextView).setText(item.titleRes)
            (viewBinding.first as LinearLayout).setBackgroundResource(item.backgroundRes)
            return viewHolder.root
        }

        class ViewHolder constructor(
            val itemBinding: ErrorStateBinding,
        ) {
            val root: View = itemBinding.root as LinearLayout

            init {
                root.tag = this
            }
        }
    }

    companion object {
        /**
         * bindWithPayloads compares the last payload with this string. An item change sent with it
         * refreshes only the grid.
         */
        private const val GUESS_OTHER_EXTRA_PAYLOAD = "GuessOtherExtra"
    }
}
