/*
 * Schedules a StartupEventPublisher on the given handler after delayMillis; the handler's looper
 * decides which thread runs it.
 */
package common

import android.os.Handler
import app.download.StartupEventPublisher

/** The loading page (CommonLoadingActivity, /common/loading): closes it after the given delay. */
object LoadingPage {
    @JvmStatic
    fun close(handler: Handler, delayMillis: Long) {
        handler.postDelayed(StartupEventPublisher(), delayMillis)
    }
}
