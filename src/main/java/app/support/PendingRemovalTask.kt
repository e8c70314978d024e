/*
 * Drops a key from the pending URL and download maps and hands any downloads queued under it to
 * CallbackDownloadResultJob.
 */
package app.support

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PendingRemovalTask(
    private val itemKey: String,
    private val notifyOnEmpty: Boolean,
    private val source: String
) : Runnable {
    override fun run() {
        SupportUtil.pendingUrls.value.remove(itemKey)
        SupportUtil.pendingDownloads.value.remove(itemKey)?.let { downloads ->
            if (downloads.isNotEmpty()) {
                // A new Default-dispatcher scope runs the suspend job, so run() returns without
                // waiting for it.
                CoroutineScope(Dispatchers.Default).launch {
                    CallbackDownloadResultJob(
                        downloads, notifyOnEmpty, source
                    ).invoke()
                }
            }
        }
    }
}
