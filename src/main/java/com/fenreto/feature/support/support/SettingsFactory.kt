/*
 * Supplies a freshly loaded EmbeddingConfig each time it is invoked.
 */
package com.fenreto.feature.support.support

import app.chat.EmbeddingConfig

private object SettingsFactory : Function0<EmbeddingConfig> {
    override fun invoke(): EmbeddingConfig {
       return EmbeddingConfig.Companion.load()
    }
}
