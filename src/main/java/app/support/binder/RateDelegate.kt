/*
 * Renders rating prompts with agree and disagree buttons. Only rating-type Message2 items carrying
 * a rate are accepted and shown in a RateHolder. Each bind highlights a button according to the
 * message's retries value, fills both labels and linkifies the prompt. Both buttons share one
 * RateClickListener created with the holder.
 */
package app.support.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.chat.Message2
import app.solraren.DeviceInfo
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.support.SupportUtil
import jg.ValueCallback
import ke.RateBinding
import app.view.setThrottledClick as doOnClick

/**
 * Link taps report the adapter position read at tap time; the rate and error callbacks are handed
 * to each holder.
 */
class RateDelegate(
    private val myLinkUrlClickCallback: Function3<Int, String, View, Unit>,
    private val myRateCallback: ValueCallback<Int>,
    private val myErrorClickCallback: Function2<Int, Message2, Unit>,
    ) : ItemBinder<SectionViewHolder<*>, Any>() {

    class RateHolder(
        group: ViewGroup,
        val myRateCallback: ValueCallback<Int>,
        errorClickCallback: Function2<Int, Message2, Unit>
    ) : BaseMessageHolder(group, errorClickCallback) {

        lateinit var myBinding: RateBinding

        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context)
                .inflate(LayoutRes.support_binder_rate_layout, container, false)
            // Holds the id of the child looked up last, reported if it is missing
            var missingId = ResourceIds.support_support_rate_agree_fl
            val agreeLayout = ViewBindings.findChildViewById<FrameLayout>(view, missingId)
            if (agreeLayout != null) {
                missingId = ResourceIds.support_support_rate_agree_tv
                val agreeText = ViewBindings.findChildViewById<TextView>(view, missingId)
                if (agreeText != null) {
                    missingId = ResourceIds.support_support_rate_disagree_fl
                    val disagreeLayout = ViewBindings.findChildViewById<FrameLayout>(view, missingId)
                    if (disagreeLayout != null) {
                        missingId = ResourceIds.support_support_rate_disagree_tv
                        val disagreeText = ViewBindings.findChildViewById<TextView>(view, missingId)
                        if (disagreeText != null) {
                            missingId = ResourceIds.support_support_rate_text
                            val rateText = ViewBindings.findChildViewById<TextView>(view, missingId)
                            if (rateText != null) {
                                // Requires a ConstraintLayout root and is reached only after all
                                // five children were found.
                                myBinding = RateBinding(
                                    view as ConstraintLayout,
                                    agreeLayout,
                                    agreeText,
                                    disagreeLayout,
                                    disagreeText,
                                    rateText
                                )
                                // One listener instance bound to this holder serves both buttons
                                // and is attached once at creation, not per bind.
                                val clickListener = RateClickListener(this)
                                myBinding.agreeLayout.doOnClick(clickListener)
                                myBinding.disagreeLayout.doOnClick(clickListener)
                                return myBinding.getRoot()
                            }
                        }
                    }
                }
            }
            // Names the first child id the layout lacks before throwing.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        /**
         * 75% of the screen width, recomputed on each call, e.g. 1080 px gives 810 px.
         */
        override fun getItemWidth(): Int {
            return (DeviceInfo.getScreenWidth() * 0.75f).toInt()
        }
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return RateHolder(parent, myRateCallback, myErrorClickCallback)
    }

    /**
     * A non-null rate here is what makes requireNotNull in bind safe to reach.
     */
    override fun canBind(item: Any?): Boolean {
        return item is Message2 && item.type == Message2.MessageType.RateType && item.rate != null
    }

    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        val rateHolder = holder as RateHolder
        val message = item as Message2
        rateHolder.bindStatus(message)
        val rate = requireNotNull(message.rate)
        val rateBinding = rateHolder.myBinding
        // 1 selects agree, 2 selects disagree, any other value such as 0 or 3 clears both; both
        // flags are set on every bind so a recycled holder never keeps the previous selection.
        val rateStatus = when (message.retries) {
            1 -> Pair(true, false)
            2 -> Pair(false, true)
            else -> Pair(false, false)
        }
        rateBinding.agreeLayout.setSelected(rateStatus.first)
        rateBinding.disagreeLayout.setSelected(rateStatus.second)
        rateBinding.agreeText.text = rate.likeAction.text
        rateBinding.disagreeText.text = rate.dislikeAction.text
        // Passes true as linkifyText's first flag regardless of sender.
        rateBinding.rateText.text = SupportUtil.linkifyText(true, rate.text) { url, view ->
            myLinkUrlClickCallback(rateHolder.adapterPosition, url, view)
        }
    }
}
