/*
 * Renders FAQ answer messages in a recycler list. Only FAQ-type Message2 items that carry an
 * answer are accepted, and each is shown in a FaqAnswerHolder built from an inflated layout. Each
 * bind first measures the linkified text, then decides whether to clip it to a configured line
 * count and show an expand label. Expand taps toggle the holder's own flag and report it outward;
 * bind reads that flag to pick the label, its colour and the line limit. Link and feedback taps
 * are forwarded to the constructor callbacks.
 */
package app.support.binder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.chat.FaqAnswer
import app.chat.Message2
import app.solraren.DeviceInfo
import app.help.HelpConfigLoader
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import app.support.SupportUtil
import com.fenreto.feature.support.view.SupportLinkTextView
import appcontext.AppContextHolder
import j6.InclItemPuzzleBinding
import app.view.setThrottledClick as doOnClick

/**
 * The expand callback gets the adapter position and new expanded flag, the link callback the
 * position, URL and tapped view; the error callback is handed to every holder, and feedback
 * choices go to myUsefulCallback.
 */
class FaqAnswerDelegate(
    private val myExpandedCallback: Function2<Int, Boolean, Unit>,
    private val myLinkUrlClickCallback: Function3<Int, String, View, Unit>,
    private val myUsefulCallback: FaqUsefulCallback,
    private val myErrorClickCallback: Function2<Int, Message2, Unit>
) : ItemBinder<SectionViewHolder<*>, Any>() {

    /**
     * Read from the help config on first use and kept for this delegate's lifetime; text measuring
     * more lines than this becomes collapsible.
     */
    private val maxLines by lazy {
        HelpConfigLoader.buildHelpConfig().faqAnswerLine.toInt()
    }

    class FaqAnswerHolder(
        group: ViewGroup,
        errorClickCallback: Function2<Int, Message2, Unit>,
        private val myExpandedCallback: Function2<Int, Boolean, Unit>
    ) : BaseMessageHolder(group, errorClickCallback) {

        /**
         * Set only in createItemView; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var myBinding: InclItemPuzzleBinding

        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context)
                .inflate(LayoutRes.support_binder_faq_answer_layout, container, false)
            // Holds the id of the child looked up last, reported if it is missing
            var missingId = ResourceIds.support_support_faq_answer_expand
            val expandView = ViewBindings.findChildViewById<TextView>(view, missingId)
            if (expandView != null) {
                missingId = ResourceIds.support_support_faq_answer_flow
                val flow = ViewBindings.findChildViewById<Flow>(view, missingId)
                if (flow != null) {
                    missingId = ResourceIds.support_support_faq_answer_ll
                    val textLayout = ViewBindings.findChildViewById<LinearLayout>(view, missingId)
                    if (textLayout != null) {
                        missingId = ResourceIds.support_support_faq_answer_text
                        val textView = ViewBindings.findChildViewById<SupportLinkTextView>(view, missingId)
                        if (textView != null) {
                            missingId = ResourceIds.support_support_faq_answer_useful
                            val usefulView = ViewBindings.findChildViewById<TextView>(view, missingId)
                            if (usefulView != null) {
                                missingId = ResourceIds.support_support_faq_answer_useless
                                val uselessView = ViewBindings.findChildViewById<TextView>(view, missingId)
                                if (uselessView != null) {
                                    // The cast requires the layout root to be a ConstraintLayout,
                                    // otherwise ClassCastException is thrown before the binding
                                    // exists.
                                    myBinding = InclItemPuzzleBinding(
                                        view as ConstraintLayout,
                                        expandView,
                                        flow,
                                        textLayout,
                                        textView,
                                        usefulView,
                                        uselessView
                                    )
                                    // Attached once per holder rather than per bind, so
                                    // adapterPosition and isExpanded are read at tap time;
                                    // isExpanded is read after toggleExpanded, so the callback
                                    // receives the new state.
                                    myBinding.supportSupportFaqAnswerExpand.doOnClick {
                                        toggleExpanded()
                                        myExpandedCallback(adapterPosition, isExpanded)
                                    }
                                    // Pins the feedback row to the shared bubble width so it lines
                                    // up with multi-line answers sized in bind.
                                    val layoutParams =
                                        myBinding.supportSupportFaqAnswerFlow.layoutParams as ConstraintLayout.LayoutParams
                                    layoutParams.width = width
                                    myBinding.supportSupportFaqAnswerFlow.layoutParams = layoutParams
                                    return myBinding.root
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returned null, so missingId names the first absent child.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        companion object {
            /**
             * Computed once and shared by every holder, e.g. 1080 px × 0.78 = 842.4, truncated to
             * 842; later screen-width changes are not picked up.
             */
            val width: Int by lazy {
                val ratio = 0.78f
                (DeviceInfo.getScreenWidth() * ratio).toInt()
            }
        }
    }

    /**
     * Receives true with the useful option or false with the useless option, together with the
     * bound message.
     */
    interface FaqUsefulCallback {
        fun onUsefulClick(useful: Boolean, option: FaqAnswer.FeedbackOption, message: Message2)
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return FaqAnswerHolder(parent, myErrorClickCallback, myExpandedCallback)
    }

    /**
     * All three checks must pass, which lets bind call requireNotNull on faqAnswer.
     */
    override fun canBind(item: Any?): Boolean {
        return item is Message2 && item.type == Message2.MessageType.FaqAnswerType && item.faqAnswer != null
    }

    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        val answerHolder = holder as FaqAnswerHolder
        val message = item as Message2
        answerHolder.bindStatus(message)
        // The current user's messages get the right-hand bubble, everyone else the left-hand one.
        val messageBubbleBg =
            if ((answerHolder.item as Message2).user.isMySelf()) IconResources.support_bg_chat_text_right else IconResources.support_bg_chat_text_left
        answerHolder.myBinding.supportSupportFaqAnswerLl.background =
            ContextCompat.getDrawable(AppContextHolder.appContext(), messageBubbleBg)

        val answer = requireNotNull(message.faqAnswer)
        val binding = answerHolder.myBinding
        binding.supportSupportFaqAnswerText.setLinkTextColor(
            answerHolder.parseColorOrDefault(
                answer.linkColor,
                "#FF2E87EF"
            )
        )
        val message2Text = answer.text
        val isFromUser = !message.user.isMySelf()
        // The lambda reads holder.adapterPosition when a link is tapped, so the reported position
        // stays current after items above it move.
        val spanned = SupportUtil.linkifyText(isFromUser, message2Text) { url, view ->
            myLinkUrlClickCallback(holder.adapterPosition, url, view)
        }
        // Counts wrapped lines at the bubble width less 20 dp, e.g. 842 − 60 = 782 px at density
        // 3, before any line limit applies.
        val availableTextWidth = FaqAnswerHolder.width - DeviceInfo.dpToPx(20f)
        val staticLayout = SupportUtil.buildStaticLayout(
            spanned,
            binding.supportSupportFaqAnswerText,
            availableTextWidth
        )
        val lineCount = staticLayout.lineCount
        // With a limit of 5, 8 measured lines show the expand label; exactly 5 lines hide it
        // because the text already fits.
        val isExpandable = lineCount > maxLines
        if (isExpandable) {
            binding.supportSupportFaqAnswerExpand.visibility = View.VISIBLE
            // While expanded the collapse text is shown, otherwise the expand text; a blank value
            // from the answer falls back to a string resource.
            binding.supportSupportFaqAnswerExpand.text = if (answerHolder.isExpanded) {
                if (answer.collapseText.isBlank()) binding.supportSupportFaqAnswerExpand.context.getString(
                    StringRes.support_support_expand_less
                ) else answer.collapseText
            } else {
                if (answer.expandText.isBlank()) binding.supportSupportFaqAnswerExpand.context.getString(
                    StringRes.support_support_expand_more
                ) else answer.expandText
            }
            binding.supportSupportFaqAnswerExpand.setTextColor(
                answerHolder.parseColorOrDefault(
                    if (answerHolder.isExpanded) answer.collapseColor else answer.expandColor,
                    "#FF666666"
                )
            )
        } else {
            binding.supportSupportFaqAnswerExpand.visibility = View.GONE
        }
        // Multi-line text takes the full bubble width; a single line wraps its content so the
        // bubble shrinks. The label is hidden here even if counted expandable above, which happens
        // only when the limit is 0 or less.
        if (lineCount > 1) {
            val params = binding.supportSupportFaqAnswerText.layoutParams as LinearLayout.LayoutParams
            params.width = FaqAnswerHolder.width
            binding.supportSupportFaqAnswerText.layoutParams = params
        } else {
            binding.supportSupportFaqAnswerExpand.visibility = View.GONE
            val params = binding.supportSupportFaqAnswerText.layoutParams as LinearLayout.LayoutParams
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            binding.supportSupportFaqAnswerText.layoutParams = params
        }
        binding.supportSupportFaqAnswerText.text = spanned
        // Text that fits keeps the limit; longer text shows every line while expanded and is
        // clipped while collapsed, e.g. 8 lines shown as 5.
        binding.supportSupportFaqAnswerText.maxLines = if (lineCount <= maxLines) {
            maxLines
        } else if (answerHolder.isExpanded) {
            Int.MAX_VALUE
        } else {
            maxLines
        }
        // Without this movement method the clickable spans from linkifyText would not react to
        // taps.
        binding.supportSupportFaqAnswerText.movementMethod = LinkMovementMethod.getInstance()
        // With feedback on, both options must be present or requireNotNull throws; listeners are
        // set again on every bind with the current message and options.
        if (answer.showFeedback) {
            binding.supportSupportFaqAnswerFlow.visibility = View.VISIBLE
            val likeOpt = requireNotNull(answer.usefulOption)
            binding.supportSupportFaqAnswerUseful.text = likeOpt.text
            val disLikeOpt = requireNotNull(answer.uselessOption)
            binding.supportSupportFaqAnswerUseless.text = disLikeOpt.text
            binding.supportSupportFaqAnswerUseful.doOnClick {
                myUsefulCallback.onUsefulClick(true, likeOpt, message)
            }
            binding.supportSupportFaqAnswerUseless.doOnClick {
                myUsefulCallback.onUsefulClick(false, disLikeOpt, message)
            }
        } else {
            binding.supportSupportFaqAnswerFlow.visibility = View.GONE
        }
    }
}
