/*
 * A vertical, non-reversed linear layout manager that reports it cannot scroll vertically.
 */
package com.fenreto.feature.support.binder.box.order

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLayoutManager(context: Context?) : LinearLayoutManager(context, VERTICAL, false) {

    override fun canScrollVertically() = false
}
