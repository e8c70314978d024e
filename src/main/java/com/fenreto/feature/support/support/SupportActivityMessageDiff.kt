/*
 * Diff rules for lists of chat Message2 items. Items match by msgId alone, and contents match only
 * when type, state, hidden, retries, sortOrder, the string form of extra and the full JSON all
 * agree.
 */
package com.fenreto.feature.support.support

import sectiondiff.DiffComparator
import app.chat.Message2

class SupportActivityMessageDiff : DiffComparator<Message2> {
    /**
     * The payload is GuessOtherExtra only when a GuessOtherType message keeps its type but its
     * extra text changes. Otherwise the payload is an empty string, not null.
     */
    override fun getChangePayload(oldItem: Message2, newItem: Message2): Any {
        val oldMessage = oldItem
        val newMessage = newItem
        return if (oldMessage.type == newMessage.type && oldMessage.isType(Message2.MessageType.GuessOtherType) && oldMessage.extra?.toString() != newMessage.extra?.toString()) {
            "GuessOtherExtra"
        } else ""
    }

    override fun areItemsTheSame(oldItem: Message2, newItem: Message2): Boolean {
        return oldItem.msgId == newItem.msgId
    }

    override fun areContentsTheSame(oldItem: Message2, newItem: Message2): Boolean {
        val oldMessage = oldItem
        val newMessage = newItem
        // extra is compared through toString, so two null extras count as equal, and toJson then
        // catches differences in any other serialized field.
        return oldMessage.type == newMessage.type && oldMessage.state == newMessage.state && oldMessage.hidden == newMessage.hidden && oldMessage.retries == newMessage.retries && oldMessage.sortOrder == newMessage.sortOrder && oldMessage.extra?.toString() == newMessage.extra?.toString() && oldMessage.toJson() == newMessage.toJson()
    }
}
