/*
 * Builds a feedback prompt (a text, an auto flag and like and dislike links) from a JSON object.
 * Each blank text or link field falls back to the matching entry of the rate config that
 * HelpConfigLoader builds. FeedbackLink.create then rejects any pair with an empty part, so the
 * whole prompt is null when a link is missing from both the JSON and the config.
 */
package app.chat

import app.help.HelpConfigLoader
import java.util.Locale
import org.json.JSONObject

class FeedbackPrompt(
    val text: String,
    val autoMode: Boolean,
    val likeAction: FeedbackLink,
    val dislikeAction: FeedbackLink,
) {
    companion object {
        fun fromJson(jsonObj: JSONObject): FeedbackPrompt? {
            // The config is built on every call, before any field is read, even when the JSON
            // supplies every field itself.
            val fakeConfig = HelpConfigLoader.buildHelpConfig()
            val fakeRate = fakeConfig.rateConfig

            val text = jsonObj.optString("text").let {
                if (it.isBlank()) {
                    fakeRate.rate_desc
                } else {
                    it
                }
            }
            // The match ignores case, so "AUTO" or "Auto" sets autoMode; a missing key yields ""
            // and so false.
            val autoMode = jsonObj.optString("mode").lowercase(Locale.ROOT) == "auto"
            val likeAction = run {
                val likeText = jsonObj.optString("like_text").let {
                    if (it.isBlank()) {
                        fakeRate.like_text
                    } else {
                        it
                    }
                }
                val likeLink = jsonObj.optString("like_link").let {
                    if (it.isBlank()) {
                        fakeRate.like_link_url
                    } else {
                        it
                    }
                }
                FeedbackLink.create(likeText, likeLink)
            } ?: return null
            val dislikeAction = run {
                val dislikeText = jsonObj.optString("dislike_text").let {
                    if (it.isBlank()) {
                        fakeRate.dislike_text
                    } else {
                        it
                    }
                }
                val dislikeLink = jsonObj.optString("dislike_link").let {
                    if (it.isBlank()) {
                        fakeRate.dislike_link_url
                    } else {
                        it
                    }
                }
                FeedbackLink.create(dislikeText, dislikeLink)
            } ?: return null

            // This is checked after both links are built, so a blank text with valid links still
            // returns null. The fallback rate_desc must itself be non-blank to stand in for a
            // missing text.
            if (text.isBlank()) {
                return null
            }
            return FeedbackPrompt(text = text, autoMode, likeAction, dislikeAction)
        }
    }

    class FeedbackLink(val text: String, val link: String) {
        companion object {
            fun create(text: String, link: String): FeedbackLink? {
                // Uses isEmpty rather than isBlank, so a whitespace-only text or link is accepted,
                // as FeedbackLink.fromJson passes raw JSON values through unchanged.
                return if (text.isEmpty() || link.isEmpty()) {
                    null
                } else {
                    FeedbackLink(text = text, link = link)
                }
            }

            fun fromJson(jsonObj: JSONObject): FeedbackLink? {
                val text = jsonObj.optString("item_text")
                val link = jsonObj.optString("item_link")
                return create(text, link)
            }
        }
    }
}
