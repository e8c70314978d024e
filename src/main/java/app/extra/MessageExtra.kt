package app.extra

import app.chat.TicketInfo

/**
 * What the "other questions" card of a chat message offers besides FAQ answers: the ticket's type,
 * whether product entries show, how many orders the user has, and whether the other entries show.
 */
class MessageExtra(
    val ticketType: TicketInfo.TicketType,
    val hasProducts: Boolean,
    val orderCount: Int,
    val hasOthers: Boolean
)
