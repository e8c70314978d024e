/*
 * Models an FAQ answer card with optional useful and useless feedback buttons and expand/collapse
 * labels. parse reads the answer_* keys and builds each feedback option only when both its id and
 * text are non-blank, then passes everything to create. Both parse and create reject an answer
 * whose showFeedback is true but which lacks either option. copy keeps every field except
 * showFeedback and calls the private constructor directly, so it does not re-run that check.
 */
package app.chat

import org.json.JSONObject

/**
 * Private, so instances come only from create, parse or copy.
 */
class FaqAnswer private constructor(
    faqId: String,
    questionId: String,
    text: String,
    showFeedback: Boolean,
    usefulOption: FeedbackOption?,
    uselessOption: FeedbackOption?,
    expandText: String,
    expandColor: String,
    collapseText: String,
    collapseColor: String,
    linkColor: String
) {
    companion object {
        /**
         * Returns null when showFeedback is true and either option is missing. For example,
         * showFeedback true with usefulOption set and uselessOption null yields null, while
         * showFeedback false accepts any options, including none.
         */
        fun create(
            faqId: String,
            questionId: String,
            text: String,
            showFeedback: Boolean = false,
            usefulOption: FeedbackOption? = null,
            uselessOption: FeedbackOption? = null,
            expandText: String,
            expandColor: String,
            collapseText: String,
            collapseColor: String,
            linkColor: String
        ): FaqAnswer? {
            if (showFeedback) {
                if (usefulOption == null || uselessOption == null) {
                    return null
                }
            }

            return FaqAnswer(
                faqId,
                questionId,
                text,
                showFeedback,
                usefulOption,
                uselessOption,
                expandText,
                expandColor,
                collapseText, collapseColor, linkColor
            )
        }


        fun parse(jsonObj: JSONObject): FaqAnswer? {
            val faqId = jsonObj.optString("answer_faq_id")
            // The faq id is the only field required outright; questionId, text, labels and colours
            // may all be empty strings.
            if (faqId.isBlank()) {
                return null
            }

            val questionId = jsonObj.optString("answer_question_id")


            val text = jsonObj.optString("answer_text")

            var usefulOption: FeedbackOption? = null
            val jsonUsefulOption = jsonObj.optJSONObject("answer_use_ful")
            if (jsonUsefulOption != null) {
                val id = jsonUsefulOption.optString("useful_id")
                val text = jsonUsefulOption.optString("useful_text")
                if (!id.isBlank() && !text.isBlank()) {
                    usefulOption = FeedbackOption(id, text)
                }
            }
            var uselessOption: FeedbackOption? = null
            // The useless option object is read with the same useful_id and useful_text keys as
            // the useful one.
            val jsonUselessOption = jsonObj.optJSONObject("answer_use_less")
            if (jsonUselessOption != null) {
                val id = jsonUselessOption.optString("useful_id")
                val text = jsonUselessOption.optString("useful_text")
                if (!id.isBlank() && !text.isBlank()) {
                    uselessOption = FeedbackOption(id, text)
                }
            }
            // optBoolean yields false when answer_show is absent or cannot be read as a boolean,
            // so the check below runs only when the key is set to true.
            val showFeedback = jsonObj.optBoolean("answer_show")

            // Same rule as create, applied here before the remaining fields are read.
            if (showFeedback) {
                if (usefulOption == null || uselessOption == null) {
                    return null
                }
            }

            val expandText = jsonObj.optString("answer_expand_text")
            val expandColor = jsonObj.optString("answer_expand_color")
            val collapseText = jsonObj.optString("answer_collapse_text")
            val collapseColor = jsonObj.optString("answer_collapse_color")

            val linkColor = jsonObj.optString("answer_link_color")


            return create(
                faqId,
                questionId,
                text,
                showFeedback,
                usefulOption,
                uselessOption,
                expandText,
                expandColor,
                collapseText,
                collapseColor,
                linkColor
            )
        }
    }

    /**
     * An id and label pair for one feedback button; parse builds it only when both are non-blank.
     */
    class FeedbackOption(
        val id: String,
        val text: String
    )

    /** The same answer with showFeedback replaced. */
    fun copy(showFeedback: Boolean) = FaqAnswer(
        faqId, questionId, text, showFeedback, usefulOption, uselessOption,
        expandText, expandColor, collapseText, collapseColor, linkColor
    )

    val faqId = faqId
    val questionId = questionId
    val text = text
    val showFeedback = showFeedback
    val usefulOption = usefulOption
    val uselessOption = uselessOption
    val expandText = expandText
    val expandColor = expandColor
    val collapseText = collapseText
    val collapseColor = collapseColor
    val linkColor = linkColor
}
