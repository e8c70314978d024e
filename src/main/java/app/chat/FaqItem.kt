/*
 * Plain holder for one FAQ entry's id, question id and description.
 */
package app.chat

class FaqItem(
    val faqId: String,
    val questionId: String,
    val desc: String
)
