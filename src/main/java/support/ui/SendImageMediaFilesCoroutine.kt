/*
 * Turns picked media into image messages and saves each one for the presenter's ticket. It then
 * sends them one at a time on the IO dispatcher. Each message is marked as a success or a failure,
 * stored, and passed to the view's showRating. Polling is restarted once before sending and once
 * after the whole loop.
 */
package support.ui

import android.os.Build
import app.chat.Attachment2
import app.chat.Message2
import appcontext.AppContextHolder
import app.resources.R.string as StringRes
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendImageMediaFilesCoroutine(
    private val mediaList: List<LocalMedia>,
    private val presenter: SupportPresenter
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val zendeskAttachmentLabel = AppContextHolder.getAppContext().getString(StringRes.support_attachment_picture)
        val messages = mutableListOf<Message2>()
        mediaList.forEach { localMedia ->
            val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android Q and later the androidQToPath value is used instead of path.
                localMedia.androidQToPath
            } else {
                localMedia.path
            }
            val height = localMedia.height
            val width = localMedia.width
            val mime = localMedia.mimeType
            val nativeFileName = ""
            // nativeFileName is always blank, so only a blank path makes an item get skipped.
            val imgAttachment = if (nativeFileName.isBlank() && path.isBlank()) {
                null
            } else {
                // Sizes are clamped to at least 1, so a reported 0×0 image becomes 1×1.
                Attachment2(nativeFileName, path, Math.max(1, height), Math.max(1, width), mime)
            }
            if (imgAttachment != null) {
                val metaInfo = Message2.newMedia(imgAttachment, Message2.randomId())
                // Saved before any sending, so the message is stored even if the send later fails.
                SupportUtil.saveMetaDataToDatabase(presenter.ticketId, metaInfo)
                messages.add(metaInfo)
            }
        }

        presenter.restartPolling()

        for (currentMetaData in messages) {
            // Checked again for each message; when it is false, the message is marked as a success
            // and saved without being sent.
            if (presenter.isLoading.get()) {
                val ticketId = presenter.ticketId
                val subject = presenter.getTicketSubject()
                val orderId = presenter.ticketType
                val taskResponse = withContext(Dispatchers.IO) {
                    SendZendeskMessageCoroutine(zendeskAttachmentLabel, currentMetaData, ticketId, orderId ?: "", subject).send()
                }
                val resultPacket = taskResponse.value
                if (resultPacket != null) {
                    currentMetaData.state = Message2.MessageState.SuccessState
                    presenter.sendRealpicMessageEvent()
                    presenter.startAutoSession()
                    // The stored service id is the response id as text, or "0" when the id is
                    // null.
                    val dataId = (resultPacket.id ?: 0L).toString()
                    SupportUtil.updateMetaDataServiceId(presenter.ticketId, currentMetaData, dataId)
                } else {
                    currentMetaData.state = Message2.MessageState.FailState
                    SupportUtil.saveMetaDataToDatabase(presenter.ticketId, currentMetaData)
                    // The failure reason carries the message from the send result.
                    val reason = "zendesk_fail:error=" + taskResponse.message
                    presenter.reportSendFailure(reason, "reseller")
                }
                (presenter.getView() as SupportView?)?.showRating(currentMetaData)
            } else {
                currentMetaData.state = Message2.MessageState.SuccessState
                SupportUtil.saveMetaDataToDatabase(presenter.ticketId, currentMetaData)
                (presenter.getView() as SupportView?)?.showRating(currentMetaData)
            }
        }

        presenter.restartPolling()
    }
}
