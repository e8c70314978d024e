package com.fenreto.feature.support.support

import kotlin.jvm.internal.Lambda
import app.support.SupportUtil

class SupportActivitySizeProvider : Lambda<Float>(0), Function0<Float> {
    override fun invoke(): Float {
        // 28 dp converted to pixels, computed again on each call.
        return SupportUtil.dpToPx(28.0f)
    }


    companion object {
        @JvmField
        val instance = SupportActivitySizeProvider()
    }
}
