/*
 * Tags a chat message with its sender, one of three singleton objects compared with ==.
 * displayText returns an empty string for automatic FAQ messages and the text as is for the other
 * two senders.
 */
package app.chat

class HelpMessage(
    val sender: SenderType,
    val text: String
) {
    sealed class SenderType(val value: String) {
        /** The object itself, for callers that reach it as a singleton's instance. */
        val instance: SenderType get() = this
        object ManualSender : SenderType("manual")
        object FaqAutoSender : SenderType("faq_auto")
        object MySelfSender : SenderType("my_self")
    }

    fun isManual():Boolean{
        return sender == SenderType.ManualSender
    }

    fun isMySelf():Boolean{
        return sender == SenderType.MySelfSender
    }

    fun displayText():String{
        return if(sender == SenderType.FaqAutoSender){
            ""
        }else{
            text
        }
    }
}
