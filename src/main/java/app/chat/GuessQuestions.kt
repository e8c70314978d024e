/*
 * Models a guess card of suggested questions plus a category list, and converts items to and from
 * JSON. parse requires guess_question_list and reads its entries through parseItems. It reads
 * guess_category_list with the same filtering inline and uses an empty list when that key is
 * absent. QuestionItem.toJson writes the same item_* keys that parsing reads, so toJsonArray
 * output can be read back by parseItems. Because create adds no checks, parse returns null only
 * when the question list key is missing.
 */
package app.chat

import org.json.JSONArray
import org.json.JSONObject

class GuessQuestions(
    val id: String,
    val title: String,
    val count: Int,
    val refreshText: String,
    val refreshTextColor: String,
    val questions: List<QuestionItem>,
    val orWantText: String,
    val categoryList: List<QuestionItem>
) {
    /** The same card with its questions replaced. */
    fun copy(questions: List<QuestionItem>) =
        GuessQuestions(id, title, count, refreshText, refreshTextColor, questions, orWantText, categoryList)

    /**
     * Serializes the list passed in, which need not be this card's categoryList; order is kept and
     * nothing is filtered.
     */
    fun toJsonArray(categoryList: List<QuestionItem>): JSONArray {
        val jsonArray = JSONArray()
        categoryList.forEach { question ->
            jsonArray.put(question.toJson())
        }
        return jsonArray
    }

    companion object {
        /**
         * Skips non-object elements and entries with blank item_text. For example, three elements
         * where the second has text "  " give a two-item list.
         */
        fun parseItems(jsonQuestions: JSONArray): List<QuestionItem> {
            val questions = ArrayList<QuestionItem>()
            val len = jsonQuestions.length()
            for (i in 0 until len) {
                val jsonQuestion = jsonQuestions.optJSONObject(i)
                if (jsonQuestion != null) {
                    val id = jsonQuestion.optString("item_id")
                    val questionId = jsonQuestion.optString("item_question_id")
                    val text = jsonQuestion.optString("item_text")
                    val icon = jsonQuestion.optString("item_icon")
                    if (text.isBlank()) {
                        continue
                    }
                    questions.add(QuestionItem(id, questionId, text, icon))
                }
            }
            return questions
        }

        /**
         * Accepts any values without checks, including a count that differs from the size of
         * questions, and never returns null.
         */
        fun create(
            id: String,
            title: String,
            count: Int,
            refreshText: String,
            refreshTextColor: String,
            questions: List<QuestionItem>,
            orWantText: String,
            categoryList: List<QuestionItem>
        ): GuessQuestions {
            return GuessQuestions(
                id,
                title,
                count,
                refreshText,
                refreshTextColor,
                questions,
                orWantText,
                categoryList
            )
        }

        fun parse(jsonObj: JSONObject): GuessQuestions? {
            val id = jsonObj.optString("guess_id")
            val title = jsonObj.optString("guess_title")
            // optInt yields 0 when guess_count is absent or unreadable.
            val count = jsonObj.optInt("guess_count");
            val refreshText = jsonObj.optString("guess_refresh_text")
            val refreshTextColor = jsonObj.optString("guess_refresh_color")
            val jsonQuestions = jsonObj.optJSONArray("guess_question_list")
                ?: return null

            val questions = parseItems(jsonQuestions)
            val orWantText = jsonObj.optString("guess_want")
            val jsonCategories = jsonObj.optJSONArray("guess_category_list")
            // Stays null when guess_category_list is absent, and becomes an empty list at the
            // create call.
            var categoryList: ArrayList<QuestionItem>?=null
            if (jsonCategories != null) {
                val len = jsonCategories.length()
                // Same filtering as parseItems, written inline: non-object elements and entries
                // with blank text are skipped.
                categoryList = ArrayList<QuestionItem>().apply {
                    for (i in 0 until len) {
                        val jsonCategory = jsonCategories.optJSONObject(i)
                        if (jsonCategory != null) {
                            val id = jsonCategory.optString("item_id")
                            val questionId = jsonCategory.optString("item_question_id")
                            val text = jsonCategory.optString("item_text")
                            val icon = jsonCategory.optString("item_icon")
                            if (text.isBlank()) {
                                continue
                            }
                            add(QuestionItem(id, questionId, text, icon))
                        }
                    }
                }

            }

            return create(
                id,
                title,
                count,
                refreshText,
                refreshTextColor,
                questions,
                orWantText,
                categoryList ?: emptyList<QuestionItem>()
            )
        }
    }
}
