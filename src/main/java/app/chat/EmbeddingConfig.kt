/*
 * Reads the support embedding settings from remote config and maps them into four plain values.
 * When the JSON is missing or cannot be read, it falls back to disabled and zero.
 */
package app.chat

import com.fenreto.feature.support.data.EmbeddingConfigExpression
import com.fenreto.feature.support.data.EmbeddingConfigExpressionJsonAdapter
import com.squareup.moshi.Moshi
import faq.config.RemoteConfigHelper

class EmbeddingConfig(
    val enabled: Boolean,
    val collapsed: Boolean,
    val minScore: Float,
    val maxScore: Float
) {
    companion object {


        fun load(): EmbeddingConfig {
            val mConfigJson = RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.SupportEmbeddingConfig)

            var configData: EmbeddingConfigExpression? = null
            // Any throwable from building the adapter or parsing is swallowed, leaving configData
            // null so every field takes its default.
            try {
                val moshi = Moshi.Builder().build()

                configData = EmbeddingConfigExpressionJsonAdapter(moshi).fromJson(mConfigJson)
            } catch (_: Throwable) {
            }

            // The field names differ from the JSON: collapsed comes from hide_other_product_btn,
            // minScore from unsolved_time_hours and maxScore from no_operate_hours.
            return EmbeddingConfig(
                configData?.enable ?: false,
                configData?.hide_other_product_btn ?: false,
                configData?.unsolved_time_hours ?: 0f,
                configData?.no_operate_hours ?: 0f
            )
        }
    }
}
