/*
 * Removes every stored value keyed by one Zendesk request id, then deletes that ticket's rows
 * through SupportDao. Each key is a prefix plus the id: one per ManualTicketType label, then fixed
 * prefixes for the embedded counters and the send, duration and shown markers. The DAO call runs
 * on SupportDao.dispatcher, and the function suspends until it finishes.
 */
package app.support

import app.support.database.StorageManager
import app.support.database.SupportDao
import com.fenreto.feature.support.util.ManualTicketType
import kotlinx.coroutines.withContext
import zendesk.support.Request

/**
 * 清理ticket数据
 */
suspend fun ZendeskSupportManager.clearRequestState(request: Request) {
    val trigger: String = request.id.toString()
    for (value in ManualTicketType.values()) {
        // A label "a" with request id 42 gives the key "a_42".
        val type: String = value.label + "_" + trigger
        StorageManager.getInstance().remove(type)
    }

    val consecutiveKey: String = "consecutive_embedded_key_" + trigger
    val cumulativeKey: String = "cumulative_embedded_key_" + trigger
    val customKey: String = "custom_embedded_key_" + trigger
    StorageManager.getInstance().remove(consecutiveKey)
    StorageManager.getInstance().remove(cumulativeKey)
    StorageManager.getInstance().remove(customKey)
    val kefuName = "send_" + trigger
    val kefuSec = "duration_" + trigger
    val kefuDate = "has_show_" + trigger
    StorageManager.getInstance().remove(kefuName)
    StorageManager.getInstance().remove(kefuSec)
    StorageManager.getInstance().remove(kefuDate)
    withContext(SupportDao.dispatcher) {
        SupportDao.clearByTicketId(request.id.toString())
    }

}
