/*
 * Shows the empty state when the presenter has a view; otherwise does nothing.
 */
package com.fenreto.feature.support.support

import support.ui.SupportView

internal suspend fun ticketStateViewUpdate(presenter: SupportPresenter) {
    val view = presenter.view as SupportView?
    if (view != null) view.showEmptyState()
}
