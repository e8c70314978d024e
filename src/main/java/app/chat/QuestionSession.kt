/*
 * Holds a question's ticket, messages and input rules; hasAskedSet is a mutable map of mutable
 * sets.
 */
package app.chat

class QuestionSession(
    val ticket: TicketInfo?,
    val metaList: List<Message2>,
    val required: Boolean,
    val multiple: Boolean,
    val inputHint: String,
    val limit: Int,
    val usedSubSet: Set<String>,
    val hasAskedSet: HashMap<String, HashSet<String>>
) {

}
