/*
 * Parses a target id and its list of suggested questions from JSON. A missing fresh_question_list
 * makes parse return null. An empty or fully filtered list still gives a FreshQuestions with no
 * questions, and an absent target id becomes an empty string.
 */
package app.chat

import org.json.JSONObject

class FreshQuestions(
    val targetId: String,
    val questions: List<QuestionItem>
) {
    companion object {
        fun parse(jsonObj: JSONObject): FreshQuestions? {
            val targetId = jsonObj.optString("fresh_target_id")
            val jsonQuestions = jsonObj.optJSONArray("fresh_question_list")
                ?: return null

            val questions = ArrayList<QuestionItem>();
            val len = jsonQuestions.length()
            for (i in 0 until len) {
                val jsonQuestion = jsonQuestions.optJSONObject(i)
                if (jsonQuestion != null) {
                    val id = jsonQuestion.optString("item_id")
                    val questionId = jsonQuestion.optString("item_question_id")
                    val text = jsonQuestion.optString("item_text")
                    val icon = jsonQuestion.optString("item_icon")
                    // Only blank text drops an entry; an empty id, questionId or icon is kept.
                    if (text.isBlank()) {
                        continue
                    }
                    questions.add(QuestionItem(id, questionId, text, icon))
                }
            }
            return FreshQuestions(targetId, questions)
        }
    }
}
