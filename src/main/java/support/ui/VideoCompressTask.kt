/*
 * Turns a local video into a media message and then either stores it directly or sends it. When
 * presenter.isLoading is false, the message is marked successful, saved, and polling is restarted.
 * Otherwise SendMessageCoroutine runs on the IO dispatcher; on success the real-pic event fires
 * and an auto session starts, and on failure a report carries the result's message.
 */
package support.ui

import app.chat.Attachment2
import app.chat.Message2
import appcontext.AppContextHolder
import app.resources.R.string as StringRes
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

internal suspend fun videoCompressTask(path: String, imgW: Int, imgH: Int, mimeType: String, presenter: SupportPresenter) {
    // The video has no remote url yet, only the local file
    val remoteUrl = ""
    // Because remoteUrl is blank, this is null only when path is blank. The size is clamped to at
    // least 1, so 0 by 480 becomes 1 by 480.
    val zendeskTicketAdditionalInfo = if (remoteUrl.isBlank() && path.isBlank()) null else Attachment2(remoteUrl, path, max(1, imgW), max(1, imgH), mimeType)
    if (zendeskTicketAdditionalInfo == null) {
        return
    }
    val message2 = Message2.Factory.newMedia(zendeskTicketAdditionalInfo, Message2.Factory.randomId())
    if (!presenter.isLoading.get()) {
        message2.state = Message2.MessageState.SuccessState
        SupportUtil.saveMetaDataToDatabase(presenter.ticketId, message2)
        presenter.restartPolling()
        return
    }
    val ticketId = presenter.ticketId
    val attachmentText = AppContextHolder.appContext().getString(StringRes.support_attachment_video)
    val extraInfo = presenter.getTicketSubject() ?: ""
    val orderNo = presenter.ticketType
    val result = withContext(Dispatchers.IO) {
        SendMessageCoroutine(ticketId, message2, true, attachmentText, orderNo ?: "", false, null, extraInfo)()
    }
    if (result.value == true) {
        presenter.sendRealpicMessageEvent()
        presenter.startAutoSession()
    } else {
        presenter.reportSendFailure("zendesk_fail:error=" + result.message, "reseller")
    }
}
