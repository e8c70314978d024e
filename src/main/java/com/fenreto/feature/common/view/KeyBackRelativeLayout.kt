/*
 * A RelativeLayout that lets a caller take Back key-down events through keyBackInterceptor before
 * the input method sees them.
 */
package com.fenreto.feature.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.RelativeLayout

class KeyBackRelativeLayout(context: Context, attrs: AttributeSet?)
    : RelativeLayout(context, attrs, 0) {

    var keyBackInterceptor: ((KeyEvent) -> Boolean)? = null

    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // With no interceptor the default dispatch runs. Otherwise its Boolean is returned, so
            // true consumes the press. Key-up events always reach super.
            return keyBackInterceptor?.invoke(event) ?: return super.dispatchKeyEventPreIme(event)
        }
        return super.dispatchKeyEventPreIme(event)
    }
}
