/*
 * Suspending wrapper that passes the presenter's ticket id to
 * ManualCustomerService.markSentIfAbsent and returns that call's Boolean.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.ManualCustomerService

internal suspend fun SupportPresenter.faqHelperCoroutine(): Boolean = ManualCustomerService.markSentIfAbsent(ticketId)
