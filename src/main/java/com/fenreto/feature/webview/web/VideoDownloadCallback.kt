/*
 * Handles the download popup result for a web video share. If the popup was not displayed or the
 * storage check fails, it reports a "video" download failure and stops. Otherwise, when the event
 * asks only to download, a confirmation dialog is shown. In every other case the presenter shows
 * its download dialog and starts saving the video.
 */
package com.fenreto.feature.webview.web

import app.webview.actions.ClearBannerAction
import app.webview.actions.DownloadPopupAction
import android.os.Bundle
import app.dialog.MessageDialog
import app.event2.ShareVideoWebEvent
import app.resources3.ShopCache
import app.download.FileResults
import app.webbridge.R.string as StringRes

/**
 * 视频下载回调
 */
class VideoDownloadCallback(
    private val activity: WebViewActivity,
    private val videoInfo: ShareVideoWebEvent,
) : Function2<Boolean, Int, Unit> {

    override fun invoke(isPopupDisplayed: Boolean, statusCode: Int) {
        if (!isPopupDisplayed) {
            activity.reportShareDownloadFail(videoInfo.fromPage, videoInfo.productId, "video")
            return
        }


        if (!FileResults.ensureStorage(ShopCache.instance.imageSaveCacheDir)) {
            activity.reportShareDownloadFail(videoInfo.fromPage, videoInfo.productId, "video")
            return
        }


        // onlyDownload is compared as a string, so only the exact text "true" selects the
        // confirmation path.
        if (videoInfo.onlyDownload == "true") {
            // A dialog already held in the activity's pendingData is reused as it is, keeping its
            // earlier arguments and actions. Only a newly created dialog gets the content and
            // button texts and the confirm and dismiss actions.
            var noticeDialog =
                activity.pendingData
            if (noticeDialog == null) {
                noticeDialog = MessageDialog()
                val pop = Bundle()
                pop.putString(
                    "content_key",
                    activity.getString(StringRes.web_confirm_download_video)
                )
                pop.putString(
                    "button_key",
                    activity.getString(StringRes.web_download)
                )
                noticeDialog.arguments = pop
                noticeDialog.onConfirm = DownloadPopupAction(activity, videoInfo)
                noticeDialog.onDismiss = ClearBannerAction(activity)
            }
            activity.pendingData = noticeDialog
            // A reused dialog that is already showing is not shown a second time.
            if (!noticeDialog.isDialogShowing) {
                val fm = activity.supportFragmentManager
                noticeDialog.show(fm, "showShareVideoOrImageDialog")
            }
        } else {
            activity.presenter.showDownloadVideoDialog(activity)
            activity.presenter.launchSaveVideo(
                videoInfo.productText,
                videoInfo.videoUrl,
                videoInfo.indexStr,
                videoInfo.productId,
                videoInfo.videoType,
                false,
                videoInfo.fromPage
            )
        }
    }
}
