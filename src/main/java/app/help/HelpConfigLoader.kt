/*
 * Reads help-center, FAQ, rating and embedded-page settings from the shared RemoteConfigHelper
 * instance and packs them into one HelpConfig snapshot with nested RateConfig and EmbeddedConfig
 * groups. The loader holds no state, so every call to buildHelpConfig re-reads all values and
 * returns a new object.
 */
package app.help

import faq.config.RemoteConfigHelper

object HelpConfigLoader {
    fun buildHelpConfig(): HelpConfig {
        // let fetches the helper instance once and reuses it for all fourteen reads: ten string
        // keys and four long keys, evaluated in argument order.
        return RemoteConfigHelper.instance.let {
            HelpConfig(
                faqUrl = it.getString(RemoteConfigHelper.StringConfigKey.FAQ_BPMN_URL),
                faqVersion = it.getLong(RemoteConfigHelper.LongConfigKey.FAQ_BPMN_VERSION),


                helpCenterUrl = it.getString(RemoteConfigHelper.StringConfigKey.HELPER_CENTER_URL),
                helpCenterVersion = it.getLong(RemoteConfigHelper.LongConfigKey.HELPER_CENTER_VERSION),

                rateConfig = RateConfig(
                    rate_desc = it.getString(RemoteConfigHelper.StringConfigKey.RATE_DESC),
                    like_text = it.getString(RemoteConfigHelper.StringConfigKey.RATE_LIKE_TEXT),

                    like_link_url = it.getString(RemoteConfigHelper.StringConfigKey.RATE_LIKE_LINK_URL),
                    dislike_text = it.getString(RemoteConfigHelper.StringConfigKey.RATE_DISLIKE_TEXT),
                    dislike_link_url = it.getString(RemoteConfigHelper.StringConfigKey.RATE_DISLIKE_LINK_URL)
                ),

                own_host = it.getString(RemoteConfigHelper.StringConfigKey.OWN_HOST),
                embeddedConfig = EmbeddedConfig(
                    close_ticket_bt_show = it.getString(RemoteConfigHelper.StringConfigKey.CLOSE_TICKET_BT_HIDDEN),
                    embeddedJsFuncStr = it.getString(RemoteConfigHelper.StringConfigKey.EmbeddedJsFunc),
                    embeddedTime = it.getLong(RemoteConfigHelper.LongConfigKey.EmbeddedTime)
                ),
                faqAnswerLine = it.getLong(RemoteConfigHelper.LongConfigKey.FAQ_ANSWER_LINE)
            )
        }
    }


    /**
     * This is a plain class, not a data class, so two snapshots holding equal values are not
     * equal, and toString shows no fields.
     */
    class HelpConfig(
        val faqUrl: String,
        val faqVersion: Long,
        val helpCenterUrl: String,
        val helpCenterVersion: Long,
        val rateConfig: RateConfig,
        val own_host: String,
        val embeddedConfig: EmbeddedConfig,
        val faqAnswerLine: Long,
    )

    /**
     * Groups the five rating-prompt strings: a description, plus a text and a link for each of the
     * like and dislike choices.
     */
    class RateConfig(
        val rate_desc: String,
        val like_text: String,
        val like_link_url: String,
        val dislike_text: String,
        val dislike_link_url: String,
    )

    /**
     * Groups the embedded-page values: two strings and the EmbeddedTime long.
     */
    class EmbeddedConfig(
        val close_ticket_bt_show: String,
        val embeddedJsFuncStr: String,
        val embeddedTime: Long
    )

}
