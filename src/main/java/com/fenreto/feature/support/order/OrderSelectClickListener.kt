/*
 * Every action value leads to the same result: the picker activity finishes.
 */
package com.fenreto.feature.support.order

import android.view.View

/**
 * The close icon (0), its touch area (1) and the dimmed area above the sheet (2) all close the
 * picker without a choice.
 */
class OrderSelectClickListener(val activity: OrderSelectActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
