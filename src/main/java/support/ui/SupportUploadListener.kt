/*
 * Checks a file picked through FilePicker and passes accepted files on to
 * SaveDocumentToCacheCoroutine. onUri first checks the MIME type against
 * SupportPresenter.MIME_TYPES. It then opens the file only to read its size, rejecting unreadable
 * or oversized files with a toast. An accepted file is handed to a coroutine launched on
 * MainScope, while onResult does nothing.
 */
package support.ui

import android.net.Uri
import android.os.Looper
import app.solraren.FilePicker
import app.solraren.mainHandler
import app.resources.R.string as StringRes
import com.fenreto.feature.support.support.SupportPresenter
import appcontext.AppContextHolder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import popup.PopupDialog

class SupportUploadListener(private val presenter: SupportPresenter) : FilePicker.PickCallback {
    override fun onUri(uri: Uri) {
        val context = AppContextHolder.getContext()
        val contentResolver = context.contentResolver
        val mimeType = contentResolver.getType(uri) ?: "application/*"
        if (SupportPresenter.MIME_TYPES.contains(mimeType)) {
            // The descriptor is used only to read statSize.
            val desc = contentResolver.openFileDescriptor(uri, "r")
            if (desc == null) {
                val popup = PopupDialog.make(context, context.getString(StringRes.support_upload_fail), 0)
                try {
                    // Failures while showing the toast are swallowed so the early return still
                    // happens.
                    popup.toast.show()
                } catch (e: Throwable) {
                }
                return
            }
            val fileSize = desc.statSize
            // 50 MB upload limit
            if (fileSize > 52428800L) {
                val popup = PopupDialog.make(
                    context, context.getString(
                        StringRes.support_upload_file_size_error,
                        50
                    ), 0
                )
                try {
                    popup.toast.show()
                } catch (e: Throwable) {
                }
                // After the size error, the view's showTitle gets the MIME type on the main
                // thread, posted if needed.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(UploadErrorTask(presenter, mimeType))
                } else {
                    presenter.view?.showTitle(mimeType)
                }
                return
            }
            // Each accepted file starts its own MainScope coroutine, which runs on the main
            // dispatcher.
            MainScope().launch {
                SaveDocumentToCacheCoroutine(context, presenter, contentResolver, uri, fileSize, mimeType)()
            }
        } else {
            // Unlisted MIME types only get a toast; nothing is saved and the presenter is not
            // called.
            val popup = PopupDialog.make(context, context.getString(StringRes.support_upload_file_type_error), 0)
            try {
                popup.toast.show()
            } catch (e: Throwable) {
            }
        }
    }

    override fun onResult(action: FilePicker.PickResult) {
    }

    /**
     * Runs showTitle on the main thread for the size error when onUri is called from another
     * thread.
     */
    class UploadErrorTask(private val presenter: SupportPresenter, private val mimeType: String) : Runnable {
        override fun run() {
            presenter.view?.showTitle(mimeType)
        }
    }
}
