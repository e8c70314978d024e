/*
 * Returns 52 dp converted to pixels, as a no-argument function that lazy can use.
 */
package com.fenreto.feature.share

import app.solraren.DeviceInfo

object IconSize : Function0<Any> {
    override fun invoke(): Any = DeviceInfo.dpToPx(52.0f)
}
