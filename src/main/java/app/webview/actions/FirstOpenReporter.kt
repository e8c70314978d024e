/*
 * Logs a first_open_start analytics event when run. The event records the presenter's start time,
 * app state and session id, plus two ShopCache values. The first value is spread across
 * install_referrer_0 to install_referrer_9, and the second is cut down into
 * install_referrer_error. A null value is logged as is_null and an empty one as is_empty.
 */
package app.webview.actions

import android.os.Bundle
import app.resources3.ShopCache
import app.statistics.StatisticsReporter
import com.fenreto.feature.webview.web.WebViewPresenter

class FirstOpenReporter(
    private val presenter: WebViewPresenter
) : Runnable {

    override fun run() {
        // Stored first so current_time carries the same value as startTime.
        presenter.startTime = System.currentTimeMillis()
        val bundle = Bundle().apply {
            putString("app_state", WebViewPresenter.getAppState(presenter))
            putLong("current_time", presenter.startTime)
            putString("session_id", presenter.sessionId)
        }
        var name = "install_referrer_"
        val sb = StringBuilder((ShopCache.lastImageDir ?: "is_null").ifEmpty { "is_empty" })
        // The value is split into chunks of at most 95 characters, up to 10 parameters
        for (i in 0..9) {
            // For example, 200 characters give _0 and _1 with 95 each and _2 with 10. Exactly 95
            // characters add an empty _1, and anything past 950 is dropped.
            if (sb.length < 95) {
                bundle.putString(name + i, sb.toString())
                break
            } else {
                bundle.putString(name + i, sb.substring(0, 95))
                sb.delete(0, 95)
            }
        }
        name = ((ShopCache.lastShopDir ?: "is_null").ifEmpty { "is_empty" })
        // Cut to the same 95-character limit as the chunks above.
        if (name.length >= 95) {
            name = name.substring(0, 95)
        }
        bundle.putString("install_referrer_error", name)
        StatisticsReporter.logFirebaseEvent("first_open_start", bundle)
    }
}
