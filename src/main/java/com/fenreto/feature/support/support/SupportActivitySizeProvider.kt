/*
 * Provides 28dp converted to pixels by DeviceInfo.dpToPx and widened to a Float, through one
 * shared instance, so the result follows the device's density.
 */
package com.fenreto.feature.support.support

import kotlin.jvm.internal.Lambda
import app.solraren.DeviceInfo

class SupportActivitySizeProvider : Lambda<Float>(0), Function0<Float> {
    override fun invoke(): Float {
        return DeviceInfo.dpToPx(28.0f).toFloat()
    }


    companion object {
        @JvmField
        val instance = SupportActivitySizeProvider()
    }
}
