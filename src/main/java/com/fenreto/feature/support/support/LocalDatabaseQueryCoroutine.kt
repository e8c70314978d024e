/*
 * Loads the ticket's stored messages, builds their summary and shows it, clearing the view first
 * when clearBeforeShow is set. A multiple summary first runs manualCustomerQueryCoroutine on
 * Default and ignores its result.
 */
package com.fenreto.feature.support.support

import app.support.database.SupportDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.ui.SupportView
import app.support.SupportUtil

internal suspend fun localDatabaseQueryCoroutine(
    presenter: SupportPresenter,
    clearBeforeShow: Boolean
) {
    val queryList = SupportDao.fetchByTicketId(presenter.ticketId)
    val messageTypes = SupportUtil.buildTicketSummary(queryList, false)

    if (messageTypes.multiple) {
        withContext(Dispatchers.Default) {
            manualCustomerQueryCoroutine(presenter)
        }
    }
    // Without a view, the summary is dropped.
    val view = presenter.view as SupportView? ?: return
    view.showMessages(messageTypes, clearBeforeShow)
}
