/*
 * Renders a GuessAsk chat message as a titled list of suggested questions, plus a refresh row
 * whose icon spins while the message's sortOrder is 1. The binder accepts only GuessAskType
 * messages that carry a non-null guess. Its GuessAskHolder inflates and wires the layout, and each
 * bind fills in the title, the refresh text and a GuessAskQuestionAdapter that passes question
 * clicks to myClickCallback. The holder keeps the spin in step with the view lifecycle: onDetached
 * stops it and onAttached applies it again from the bound item. Taps on the refresh row go to
 * myRefreshCallback with the bound message.
 */
package app.support.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.bindings.InclItemPuzzleBinding
import app.chat.Message2
import app.view.setThrottledClick as setDebouncedClickListener
import androidx.viewbinding.ViewBindings
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import com.fenreto.feature.common.WrapListView
import com.fenreto.feature.support.util.ManualTicketType
import support.ui.GuessAskQuestionAdapter

class GuessAskBinder constructor(
    private val myRefreshCallback: Function1<Message2, Unit>,
    private val myClickCallback: Function5<Message2, String, String, String, ManualTicketType, Unit>,
    private val myErrorClickCallback: Function2<Int, Message2, Unit>,
) : ItemBinder<SectionViewHolder<Message2>, Message2>() {

    /**
     * The cast relies on the holder having come from createViewHolder below. requireNotNull on
     * guess relies on canBind having already rejected messages without one.
     */
    override fun bind(holder: SectionViewHolder<Message2>, item: Message2) {
        val guessHolder = holder as GuessAskHolder
        guessHolder.bindStatus(item)

        val guessAsk = requireNotNull(item.guess)
        val questions = guessAsk.questions
        // The refresh row is shown only while the list holds fewer questions than guessAsk.count.
        // For example, count 5 with 3 questions gives canRefresh false and a visible row; 5 or
        // more questions hide the row.
        val canRefresh: Boolean = questions.size >= guessAsk.count

        (guessHolder.myBinding.supportSupportGuessAskRefreshLl as LinearLayout).isVisible = !canRefresh
        (guessHolder.myBinding.supportSupportGuessAskTv as TextView).text = guessAsk.title
        (guessHolder.myBinding.supportSupportGuessAskRefresh as TextView).text = guessAsk.refreshText

        // A new adapter is built on every bind, so the list always shows this message's questions
        // and hands this message to the click callback.
        val adapter = GuessAskQuestionAdapter(questions, myClickCallback, item)
        (guessHolder.myBinding.supportSupportGuessAskList as WrapListView).adapter = adapter

        // This runs last so the spin matches the new message even when a recycled holder was still
        // spinning for an earlier item.
        guessHolder.updateRefreshAnimation(item)
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<Message2> {
        return GuessAskHolder(parent, myRefreshCallback, myErrorClickCallback)
    }

    override fun canBind(item: Any): Boolean {
        return (item is Message2) && (item.type == Message2.MessageType.GuessAskType) && (item.guess != null)
    }

    class GuessAskHolder constructor(
        group: ViewGroup,
        val myRefreshCallback: Function1<Message2, Unit>,
        errorClickCallback: Function2<Int, Message2, Unit>,
    ) : BaseMessageHolder(group, errorClickCallback) {

        /**
         * This is assigned only inside createItemView. Reading it before then, for example in
         * updateRefreshAnimation, throws UninitializedPropertyAccessException.
         */
        lateinit var myBinding: InclItemPuzzleBinding

        /**
         * Detaching clears the animation, so attaching has to start it again if the bound message
         * still needs a spin. With no bound item, nothing happens.
         */
        override fun onAttached() {
            val item = item ?: return
            updateRefreshAnimation(item)
        }

        override fun onDetached() {
            (myBinding.supportSupportGuessAskRefreshIv as ImageView).clearAnimation()
        }

        override fun createItemView(container: ViewGroup): View {
            val inflater = LayoutInflater.from(container.context)

            val layoutRes = LayoutRes.support_binder_guess_ask_layout
            val itemView = inflater.inflate(layoutRes, container, false)

            // missingId always holds the ID of the view being looked up. When a lookup fails, the
            // nested ifs fall through and the exception below names exactly that view.
            var missingId = ResourceIds.support_support_guess_ask_line
            val line = ViewBindings.findChildViewById<View>(itemView, missingId)
            if (line != null) {
                missingId = ResourceIds.support_support_guess_ask_list
                val list = ViewBindings.findChildViewById<View>(itemView, missingId) as WrapListView?
                if (list != null) {
                    missingId = ResourceIds.support_support_guess_ask_refresh
                    val refresh = ViewBindings.findChildViewById<View>(itemView, missingId) as TextView?
                    if (refresh != null) {
                        missingId = ResourceIds.support_support_guess_ask_refresh_iv
                        val refreshIv = ViewBindings.findChildViewById<View>(itemView, missingId) as ImageView?
                        if (refreshIv != null) {
                            missingId = ResourceIds.support_support_guess_ask_refresh_ll
                            val refreshLl = ViewBindings.findChildViewById<View>(itemView, missingId) as LinearLayout?
                            if (refreshLl != null) {
                                missingId = ResourceIds.support_support_guess_ask_tv
                                val titleTv = ViewBindings.findChildViewById<View>(itemView, missingId) as TextView?
                                if (titleTv != null) {
                                    val binding = InclItemPuzzleBinding(
                                        itemView as ConstraintLayout,
                                        line,
                                        list,
                                        refresh,
                                        refreshIv,
                                        refreshLl,
                                        titleTv,
                                    )
                                    this.myBinding = binding

                                    val refreshButton = myBinding.supportSupportGuessAskRefreshLl as LinearLayout
                                    // The listener reads item at tap time instead of capturing it
                                    // here, so a recycled holder reports the message it currently
                                    // shows. Taps closer together than 500 ms are throttled, and
                                    // taps with no bound item are ignored.
                                    refreshButton.setDebouncedClickListener({ _ ->
                                        val message = item
                                        if (message != null) {
                                            myRefreshCallback.invoke(message)
                                        }
                                    }, 500L)
                                    return myBinding.root
                                }
                            }
                        }
                    }
                }
            }
            val resourceName = itemView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        override fun getItemWidth(): Int {
            return maxWidth
        }

        fun updateRefreshAnimation(message: Message2) {
            val status = message.sortOrder

            val refreshIv = myBinding.supportSupportGuessAskRefreshIv as ImageView

            // Any sortOrder other than 1 stops the spin and leaves the icon still.
            if (status != 1) {
                refreshIv.clearAnimation()
                return
            }

            // Returning when an animation is already set keeps each rebind from restarting the
            // rotation at 0 degrees, which would make the icon visibly jump.
            if ((status == 1) && (refreshIv.animation != null)) {
                return
            }

            val px = 0.5F
            val l = 500L
            // The pivot is the icon's own centre (0.5 of its width and height). With the default
            // restart mode, each repeat jumps back to 0 degrees, and the animation runs until
            // clearAnimation is called.
            val anim = RotateAnimation(0.0F, 180.0F, Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, px)
            anim.duration = l // Duration in ms of one half turn
            anim.repeatCount = Animation.INFINITE
            refreshIv.startAnimation(anim)
        }
    }
}
