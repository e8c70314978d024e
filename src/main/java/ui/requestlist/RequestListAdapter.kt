/*
 * Binds support-ticket comment entries to the rows of a RecyclerView list. The adapter never fills
 * its items list itself. onCreateViewHolder inflates a row and wraps it in a
 * RequestListViewHolder. onBindViewHolder reads one entry and asks ZendeskSupportManager for the
 * ticket type, title and comment text. It reads the cached unread state from the same manager,
 * then sets the icon, texts, colours and visibilities. Tapping a row opens that request through
 * the manager.
 */
package ui.requestlist

import android.app.Activity
import android.graphics.Color
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.TicketInfo
import appcontext.AppContextHolder
import image.ImageLoader
import com.fenreto.feature.support.R
import app.support.ZendeskSupportManager
import app.support.ticket.TicketRequestComment
import zendesk.support.User

class RequestListAdapter(val activity: Activity) :
    RecyclerView.Adapter<RequestListViewHolder>() {
    /**
     * Backing list that the adapter position indexes directly; whoever adds or removes entries
     * must also notify the adapter.
     */
    val items: MutableList<TicketRequestComment> = ArrayList(0)


    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(viewHolder: RequestListViewHolder, position: Int) {
        val reqCommItem: TicketRequestComment = this.items.get(position)
        // Entries flagged notify are made INVISIBLE, so the row keeps its space, and nothing else
        // is bound for them; a null flag counts as not flagged.
        if (reqCommItem.notify == true) {
            viewHolder.rootView?.visibility = 4
            return
        }


        // A recycled holder may have been hidden by a notify entry, so the row is shown again. The
        // ID field starts INVISIBLE and is turned back on only for product, order, after-sales,
        // real-picture and order-confirm types.
        viewHolder.rootView?.visibility = 0
        viewHolder.idView?.visibility = 4


        var avatar = 0
        val ticketHelpper = ZendeskSupportManager
        // The type parsed from the subject picks both the icon and which ID rule applies below.
        val ticketType = ticketHelpper.parseTicketType(reqCommItem.request.subject)
        if (ticketType == TicketInfo.TicketType.Product) {
            avatar = R.drawable.zendesk_ticket_list_item_icon_product
            viewHolder.idView?.visibility = 0
        } else if (ticketType == TicketInfo.TicketType.Order ||
            ticketType == TicketInfo.TicketType.AfterSales
        ) {
            avatar = R.drawable.zendesk_ticket_list_item_icon_order
            viewHolder.idView?.visibility = 0
        } else if (ticketType == TicketInfo.TicketType.RealPic) {
            avatar = R.drawable.zendesk_ticket_list_item_icon_realpic
            viewHolder.idView?.visibility = 0
        } else if (ticketType == TicketInfo.TicketType.OrderConfirm) {
            avatar = R.drawable.zendesk_ticket_list_item_icon_order_confirm
            viewHolder.idView?.visibility = 0
        } else if (ticketType == TicketInfo.TicketType.Announce) {
            avatar = R.drawable.zendesk_ticket_list_item_icon_announce
        } else if (ticketType == TicketInfo.TicketType.Other) {
            avatar = R.drawable.zendesk_ticket_list_item_icon_other
        } else {
            avatar = R.drawable.zendesk_ticket_list_item_icon_default
        }

        val avatarView: ImageView? = viewHolder.avatarView
        if (avatarView != null) {
            // The type icon is set as placeholder, error and fallback image, so the same drawable
            // appears whatever the load outcome.
            val imageRequest = ImageLoader.with2(AppContextHolder.getContext())
            imageRequest.placeholder(avatar)
            imageRequest.error(avatar)
            imageRequest.fallback(avatar)
            imageRequest.into(avatarView)
        }

        var title: String? = null
        // The title comes from the first of the last commenting agents. With a null or empty list,
        // or a null first agent, null is passed along with the subject to getTicketTypeName.
        val agentListUser: List<User?>? =
            reqCommItem.request.lastCommentingAgents
        if (agentListUser != null && !agentListUser.isEmpty()) {
            val currentAgent: User? = agentListUser.get(0)
            if (currentAgent != null) {
                title = currentAgent.name
            }
        }
        val titleView: TextView? = viewHolder.titleView
        if (titleView != null) {
            titleView.setText(
                ticketHelpper.getTicketTypeName(
                    reqCommItem.request.subject, title
                )
            )
        }

        if ((ticketType == TicketInfo.TicketType.Product
                    || ticketType == TicketInfo.TicketType.Order
                    || ticketType == TicketInfo.TicketType.AfterSales
                    || ticketType == TicketInfo.TicketType.OrderConfirm)
        ) {
            val idView: TextView? = viewHolder.idView
            if (idView != null) {
                // The ID is the subject text after the last space, e.g. "[M] [order] 1 A 12345" gives
                // "12345". A subject with no space is used whole.
                idView.setText("ID: " + reqCommItem.request.subject?.substringAfterLast(" "))
            }
        }

        if (ticketType == TicketInfo.TicketType.RealPic) {
            val idView: TextView? = viewHolder.idView
            if (idView != null) {
                // The product id is the subject word that starts with "product:", without that prefix.
                val productId = reqCommItem.request.subject
                    ?.split(" ")
                    ?.firstOrNull { it.startsWith("product:") }
                    ?.replace("product:", "")
                idView.setText("ID: " + productId)
            }
        }

        var time: String? = null
        val createdAt = reqCommItem.comment?.createdAt
        if (createdAt != null) {
            // Gives the time relative to now without a preposition, with every dot replaced by a
            // colon. When there is no comment date, the field gets null text and shows empty.
            time = DateUtils.getRelativeTimeSpanString(
                viewHolder.activity, createdAt.time, false
            ).toString().replace(".", ":", false)
        }
        val timeView: TextView? = viewHolder.timeView
        if (timeView != null) {
            timeView.setText(time)
        }
        val bodyView = viewHolder.bodyView
        if (bodyView != null) {
            bodyView.setText(
                ticketHelpper.formatComment(
                    reqCommItem.comment, reqCommItem.position
                )
            )
        }

        // The progress indicator shows only when the entry's position is 2; any other value, or
        // null, hides it with GONE.
        val position = reqCommItem.position
        if (position == null || position != 2) {
            viewHolder.loadStatus?.visibility = 8
        } else {
            viewHolder.loadStatus?.visibility = 0
        }
        val requestDataCache =
            ZendeskSupportManager.requestDataCache
        val `val` =
            requestDataCache[reqCommItem.request.id]
        // The unread count is the cached entry's size minus its page, e.g. size 12 and page 9 give
        // 3. A request with no cache entry counts as 0.
        val unreadCount = if ((`val` == null)) 0 else `val`.size - `val`.page

        if (viewHolder.hintView != null) {
            // 8 is GONE and 0 is VISIBLE: a row with unread comments shows its badge on a white
            // background, and a read row hides it on light grey.
            var i = 8
            if (unreadCount > 0) {
                // 有未读消息
                viewHolder.rootView?.setBackgroundColor(Color.parseColor("#FFFFFF"))
                i = 0
            } else {
                viewHolder.rootView?.setBackgroundColor(Color.parseColor("#F9F9F9"))
            }
            viewHolder.hintView!!.visibility = i
        }
        // The inner container follows the same white or grey choice as the root.
        viewHolder.listItemContainer?.setBackgroundColor((if ((unreadCount > 99 || unreadCount > 0)) Color.parseColor("#FFFFFF") else Color.parseColor(
            "#F9F9F9"
        )))
        //hint view
        viewHolder.hintView?.text =
            if (unreadCount > 99) "..." else unreadCount.toString()

        if (ticketType == TicketInfo.TicketType.OrderConfirm) {
            viewHolder.idView?.text?.toString()?.replace("ID: ", "")
        }
        // Tapping opens this request with the label wo_list; a request without an id does nothing.
        val itemClickListener = View.OnClickListener {
            reqCommItem.request.id?.let {
                ZendeskSupportManager.openRequest(viewHolder.activity, it, "wo_list", null, null, null, null, false)
            }
        }
        viewHolder.itemView.setOnClickListener(itemClickListener)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RequestListViewHolder {
        // The row is inflated with the parent for its layout params but not attached, since
        // RecyclerView attaches rows itself.
        val itemView: View = LayoutInflater.from(AppContextHolder.getContext())
            .inflate(R.layout.zendesk_activity_request_list_tickt_item, viewGroup, false)
        return RequestListViewHolder(this.activity, itemView)
    }



    /**
     * The item id equals the adapter position, e.g. row 3 has id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
