/*
 * A delegating listener with no state or filtering, so the owner receives exactly the view that
 * was clicked.
 */
package com.luck.picture.lib

import android.view.View

/**
 * The app's shared click forwarder (it lives under this package name in the app's own code): the
 * screens hand it to their buttons and it passes each click to the owner's onClick.
 */
class g_2(private val owner: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.onClick(v)
    }
}
