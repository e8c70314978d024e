/*
 * Receives picker results and starts the matching upload coroutine on the main dispatcher. Null
 * lists and null entries are dropped, and an empty result does nothing. In multiple mode the whole
 * list goes to SendImageMediaFilesCoroutine. Otherwise only the first item goes to
 * CompressVideoCoroutine. An over-size callback shows an error for the file's mime type on the
 * main thread.
 */
package support.ui

import android.os.Looper
import app.solraren.mainHandler
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Callback for media picked in the picture selector
 */
class MediaResultListener(
    private val isMultiple: Boolean,
    private val presenter: SupportPresenter
) : OnResultCallbackListener<LocalMedia?> {

    override fun onResult(picked: MutableList<LocalMedia?>?) {
        // A null list returns here; null entries are filtered so later code sees only non-null
        // media.
        val result = picked?.filterNotNull()?.toMutableList() ?: return

        if (result.isEmpty()) {
            return
        }

        if (isMultiple) {
            MainScope().launch {
                SendImageMediaFilesCoroutine(result, presenter).invoke(this)
            }
        } else {
            // In single mode any items after the first are ignored.
            val media = result.first()
            MainScope().launch {
                CompressVideoCoroutine(media, presenter).run()
            }
        }
    }

    override fun onCancel() {
    }

    override fun onOverSizeFile(file: LocalMedia?) {
        val media = file ?: return

        // Off the main thread the error is posted to mainHandler as an UploadErrorTask. On the
        // main thread the view is updated directly, and nothing happens if the view is null.
        val currentLooper = Looper.myLooper()
        val mainLooper = Looper.getMainLooper()
        if (currentLooper != mainLooper) {
            mainHandler.post(SupportUploadListener.UploadErrorTask(presenter, media.mimeType))
            return
        }

        val view = presenter.getView()
        if (view != null) {
            val type = media.mimeType
            view.showTitle(type)
        }
    }
}
