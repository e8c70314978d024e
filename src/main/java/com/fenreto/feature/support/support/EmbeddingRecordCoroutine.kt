/*
 * Records an embedded event for the presenter's ticket and returns true only when the service
 * answers exactly true; a thrown error or a null or false answer gives false.
 */
package com.fenreto.feature.support.support

import com.fenreto.feature.support.util.EmbeddedEventType
import com.fenreto.feature.support.util.ManualCustomerService

internal suspend fun embeddingRecordCoroutine(
    presenter: SupportPresenter,
    eventType: EmbeddedEventType,
    eventName: String
): Boolean {
    return try {
        ManualCustomerService.recordEmbeddedEvent(presenter.ticketId, eventType, eventName) == true
    } catch (ignored: Throwable) {
        false
    }
}
