package com.fenreto.feature.support.support

import adapter.DiffComparator
import app.chat.Message2

class SupportActivityMessageDiff : DiffComparator {
    /**
     * Returns a payload only for a GuessOtherType message whose type is unchanged and whose extra
     * text differs. Otherwise it returns an empty string, never null.
     */
    override fun getChangePayload(oldItem: Any, newItem: Any): Any {
        val oldMessage = oldItem as Message2
        val newMessage = newItem as Message2
        return if (oldMessage.type == newMessage.type && oldMessage.isType(Message2.MessageType.GuessOtherType) && oldMessage.extra?.toString() != newMessage.extra?.toString()) {
            "GuessOtherExtra"
        } else ""
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        // Identity is msgId alone. Content changes are left to areContentsTheSame.
        return (oldItem as Message2).msgId == (newItem as Message2).msgId
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        val oldMessage = oldItem as Message2
        val newMessage = newItem as Message2
        // extra is compared by its string form, so two null extras count as equal.
        return oldMessage.type == newMessage.type && oldMessage.state == newMessage.state && oldMessage.hidden == newMessage.hidden && oldMessage.retries == newMessage.retries && oldMessage.sortOrder == newMessage.sortOrder && oldMessage.extra?.toString() == newMessage.extra?.toString() && oldMessage.toJson() == newMessage.toJson()
    }
}
