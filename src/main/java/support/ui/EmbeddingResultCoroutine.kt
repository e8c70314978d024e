/*
 * Lets a support presenter ask ManualCustomerService whether the manual button should show for its
 * current ticket.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.ManualCustomerService

internal suspend fun SupportPresenter.embeddingResult(): Boolean {
    return ManualCustomerService.checkShowManualButton(ticketId)
}
