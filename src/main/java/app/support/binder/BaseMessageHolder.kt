/*
 * Builds the shared chat row used by several message types. The constructor inflates a common
 * layout and asks the subclass for its content view through createItemView. It places that view in
 * the bubble container at the width getItemWidth returns. Binders call bindStatus on every bind.
 * It pins own messages to the right guideline and others to the left, then sets the fail icon,
 * sending spinner and status text from the message state. Both click paths report to
 * errorClickCallback. createItemView runs inside the base constructor, so subclass properties it
 * assigns are lateinit; an initializer would run afterwards and overwrite them.
 */
package app.support.binder

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.chat.Message2
import app.chat.Message2.MessageState
import appcontext.AppContextHolder
import app.view.setThrottledClick as setOnClick
import app.recycler.SectionViewHolder
import resources.R

/**
 * 消息Item的基础ViewHolder，根据消息所属人与发送状态设置对齐方式及状态展示
 */
abstract class BaseMessageHolder(
    group: ViewGroup,
    private val errorClickCallback: ((Int, Message2) -> Unit)?,
) : SectionViewHolder<Message2>(LayoutInflater.from(group.context).inflate(R.layout.support_binder_common_layout, group, false)) {

    private val container: FrameLayout = itemView.findViewById(R.id.support_support_item_view) // 父容器
    private val failIcon: ImageView = itemView.findViewById(R.id.support_support_fail_point) // 发送错误时显示的图标
    private val sendingBar: ContentLoadingProgressBar = itemView.findViewById(R.id.support_support_sending) // 发送中显示的图标
    private val messageView: TextView = itemView.findViewById(R.id.support_support_msg_desc) // 消息描述
    /**
     * Computed once per holder on first read, e.g. a 1080 screen width gives 918. It is declared
     * above the init block, so subclasses can return it from getItemWidth during construction.
     */
    val maxWidth: Int by lazy(WideWidthSupplier)

    init {
        val itemView = createItemView(container)
        // getItemWidth is a virtual call made before the subclass body has run, so overrides
        // return constants or base state such as maxWidth.
        container.addView(itemView, FrameLayout.LayoutParams(getItemWidth(), FrameLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL })

        // Click listeners
        failIcon.setOnClick(ErrorClickListener(errorClickCallback, this))
        container.setOnClick(ResendClickListener())
    }

    /**
     * Must run on every bind because rows are recycled and each branch resets what the previous
     * message left. isLast only matters for own messages in SendingState, where false hides the
     * spinner.
     */
    @Suppress("SameParameterValue")
    fun bindStatus(
        item: Message2,
        isLast: Boolean = true, // 自己的消息为 Sending 状态时是否显示 sending
    ) {
        val user     = item.user
        val isMyMsg  = user.isMySelf() // 消息所属人

        // step1. 根据消息所属人设置对齐方式
        alignConstraint(isMyMsg, container, R.id.gl_right, R.id.gl_left)
        alignConstraint(isMyMsg, messageView, R.id.support_support_item_view, R.id.support_support_item_view)
        // The spinner and fail icon sit outside the bubble: left of it for own messages, right of
        // it for others.
        alignConstraintHorizontal(isMyMsg, sendingBar, R.id.support_support_item_view)
        alignConstraintHorizontal(isMyMsg, failIcon, R.id.support_support_item_view)
        val context  = AppContextHolder.get()
        val redDrawable = if (isMyMsg) R.drawable.support_ic_error_mark else R.drawable.support_ic_error_refresh
        failIcon.setImageResource(redDrawable)
        // These defaults are reset on each bind. Only an own failed message turns the text red.
        // Only FailState forces the text on for hidden messages.
        var color    = Color.parseColor("#999999")
        var showText = !item.hidden
        var display: String
        var goneWhenEmpty = true

        // step2. 根据消息状态设置部分View的展示
        when (item.state) {
            MessageState.FailState -> {
                failIcon.visibility = View.VISIBLE
                sendingBar.visibility = View.GONE
                container.visibility = if (isMyMsg) View.VISIBLE else View.GONE
                display   = if (isMyMsg) context.getString(getFailedStringId()) else user.displayText()
                if (isMyMsg) color = Color.parseColor("#EE0E0E")
                showText  = true
            }
            MessageState.SendingState -> {
                failIcon.visibility = View.GONE
                container.visibility = if (isMyMsg) View.VISIBLE else View.GONE
                sendingBar.visibility = if (isMyMsg && !isLast) View.GONE else View.VISIBLE // Show loading or not
                if (isMyMsg) {
                    // The empty own-sending label becomes INVISIBLE rather than GONE, so it keeps
                    // its layout space.
                    goneWhenEmpty = false
                    display = ""
                } else {
                    display = user.displayText()
                }
            }
            MessageState.SuccessState -> {
                failIcon.visibility = View.GONE
                sendingBar.visibility = View.GONE
                container.visibility = View.VISIBLE
                display = if (isMyMsg) context.getString(R.string.support_support_send_success) else user.displayText()
            }
            else -> display = ""
        }

        // step3. 根据是否显示状态文本决定显示的文本
        val text = if (showText || !isMyMsg) display else ""
        messageView.text = text
        // Trace: an own hidden message in SuccessState gives showText false, empty text and label
        // GONE. Own SendingState gives empty text with goneWhenEmpty false, so the label is
        // INVISIBLE. Another user's hidden message still shows their display text.
        messageView.visibility = when {
            text.isNotBlank() -> View.VISIBLE
            goneWhenEmpty     -> View.GONE
            else              -> View.INVISIBLE
        }
        messageView.setTextColor(color) // 自己的消息发送失败时为红色
    }

    // 解析颜色，失败时使用默认颜色
    fun parseColorOrDefault(unsafe: String?, default: String): Int {
        // Null falls back to default straight away, and an unparseable value such as "#12" is
        // caught and also yields default. The default is parsed outside the catch, so it has to be
        // a valid colour.
        return runCatching { Color.parseColor(unsafe ?: default) }.getOrElse { Color.parseColor(default) }
    }

    // Create layout for diff types view
    abstract fun createItemView(container: ViewGroup): View
    open fun getItemWidth(): Int = FrameLayout.LayoutParams.WRAP_CONTENT
    open fun getFailedStringId(): Int = R.string.support_support_send_fail

    /**
     * The opposite constraint is cleared first because recycled params may still hold the other
     * side. Reassigning layoutParams makes the view lay out again.
     */
    private fun alignConstraintHorizontal(
        isMyMessage: Boolean,
        view: View,
        rightTarget: Int,
        leftTarget: Int = rightTarget,
    ) {
        (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            if (isMyMessage) { // 自己的消息, 位于目标View左侧
                startToEnd = ConstraintLayout.LayoutParams.UNSET
                endToStart = rightTarget
            } else {
                startToEnd = leftTarget
                endToStart = ConstraintLayout.LayoutParams.UNSET
            }
            view.layoutParams = this
        }
    }

    private fun alignConstraint(
        isMyMessage: Boolean,
        view: View,
        rightTarget: Int,
        leftTarget: Int,
    ) {
        (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            if (isMyMessage) {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = rightTarget
            } else {
                startToStart = leftTarget
                endToEnd = ConstraintLayout.LayoutParams.UNSET
            }
            view.layoutParams = this
        }
    }

    class ErrorClickListener(
        private val callback: ((Int, Message2) -> Unit)?,
        private val holder: BaseMessageHolder,
    ) : (View) -> Unit {
        override fun invoke(view: View) {
            callback?.invoke(holder.adapterPosition, holder.item)
        }
    }

    inner class ResendClickListener : (View) -> Unit {
        override fun invoke(view: View) {
            if (this@BaseMessageHolder.item.state == MessageState.FailState) { // 点击重试
                errorClickCallback?.invoke(this@BaseMessageHolder.adapterPosition, this@BaseMessageHolder.item)
            }
        }
    }
}
