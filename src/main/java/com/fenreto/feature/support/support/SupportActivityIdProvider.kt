/*
 * Supplies a random UUID as a 32-character lowercase hex string, the usual 36-character form with
 * its four dashes removed, through one shared instance.
 */
package com.fenreto.feature.support.support

import java.util.UUID
import kotlin.jvm.internal.Lambda

class SupportActivityIdProvider : Lambda<String>(0), Function0<String> {
    override fun invoke(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    companion object {
        @JvmField
        val instance = SupportActivityIdProvider()
    }
}
