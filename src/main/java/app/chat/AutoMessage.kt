/*
 * Builds automatic chat messages from JSON and keeps only ones that pass validation. parse reads
 * the auto_* keys, turns the mode string into one of the AutoMode objects and hands everything to
 * create. create rejects blank text, and it rejects a useful-mode message that has no target id.
 * Colour strings that are blank in the JSON become null, and instances are read-only once built.
 */
package app.chat

import org.json.JSONObject

class AutoMessage(
    text: String,
    mode: AutoMode,
    from: String,
    targetId: String,
    textColor: String?,
    linkColor: String?
) {
    /**
     * Closed set of message modes; each object carries its wire string in value, and these match
     * the strings parse accepts.
     */
    sealed class AutoMode(val value: String) {
        /** The object itself, for callers that reach it as a singleton's instance. */
        val instance: AutoMode get() = this
        object HideMode : AutoMode("hide_mode")
        object UsefulMode : AutoMode("useful_mode")
        object UsefulHideMode : AutoMode("useful_hide_mode")
        object ManualSuccessMode : AutoMode("manual_success_mode")
        object DefaultMode : AutoMode("default_mode")
    }

    val text = text
    val mode = mode
    val from = from
    val targetId = targetId
    val textColor = textColor
    val linkColor = linkColor

    companion object {

        /**
         * Single validation point; it returns null rather than throwing. The primary constructor
         * is public, so only code that goes through create or parse gets these checks.
         */
        fun create(
            text: String,
            mode: AutoMode = AutoMode.DefaultMode,
            from: String = "",
            targetId: String = "",
            textColor: String? = null,
            linkColor: String? = null
        ): AutoMessage? {
            if (text.isBlank()) {
                return null
            }

            // UsefulMode needs a target: text "Done" with UsefulMode and targetId "" yields null,
            // while DefaultMode with the same inputs succeeds.
            if (mode == AutoMode.UsefulMode && targetId.isBlank()) {
                return null
            }

            return AutoMessage(text, mode, from, targetId, textColor, linkColor)
        }


        fun parse(jsonObj: JSONObject): AutoMessage? {
            // optString gives an empty string for a missing key, so absent text reaches create's
            // blank check and yields null.
            val text = jsonObj.optString("auto_text");
            val modeVal = jsonObj.optString("auto_mode");
            val mode = when (modeVal) {
                "hide_mode" -> AutoMode.HideMode
                "useful_mode" -> AutoMode.UsefulMode
                "useful_hide_mode" -> AutoMode.UsefulHideMode
                "useless_mode" -> AutoMode.UsefulMode
                "manual_success_mode" -> AutoMode.ManualSuccessMode
                "default_mode" -> AutoMode.DefaultMode
                else -> null
            }

            // An unknown or missing auto_mode rejects the whole message instead of falling back to
            // DefaultMode.
            if (mode == null) {
                return null
            }

            val from = jsonObj.optString("auto_from")
            val targetId = jsonObj.optString("auto_target_id")
            val textColor = jsonObj.optString("auto_text_color")
            val linkColor = jsonObj.optString("auto_link_color")
            return create(
                text,
                mode,
                from,
                targetId,
                if (textColor.isBlank()) null else textColor,
                if (linkColor.isBlank()) null else linkColor
            )
        }
    }
}
