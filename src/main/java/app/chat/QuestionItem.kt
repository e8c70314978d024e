/*
 * Holds one suggested question and writes it back to JSON using the same item_* keys that the
 * question parsers read.
 */
package app.chat

import org.json.JSONObject

class QuestionItem(
    val id: String,
    val questionId: String,
    val text: String,
    val icon: String
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("item_id", id)
            put("item_question_id", questionId)
            put("item_text", text)
            put("item_icon", icon)
        }
    }
}
