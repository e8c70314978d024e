/*
 * Checks the picked video's size and hands it to videoCompressTask. The source file is chosen by
 * platform level, and files over 50 MiB are refused with a toast. Otherwise the file path,
 * dimensions and mime type are passed on, with the compression itself running on
 * Dispatchers.Default.
 */
package support.ui

import android.os.Build
import android.widget.Toast
import appcontext.AppContextHolder
import app.resources.R.string as StringRes
import popup.PopupDialog
import com.luck.picture.lib.entity.LocalMedia
import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Video compression
 */
internal class CompressVideoCoroutine(
    private val media: LocalMedia,
    private val presenter: SupportPresenter
) {
    suspend fun run() {
        val appContext = AppContextHolder.getContext()

        // raw file
        val sourceFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 (Q) the file is opened through androidQToPath; older releases use path.
            File(media.androidQToPath)
        } else {
            File(media.path)
        }

        // Too big
        if (sourceFile.length() > 50 * 1024 * 1024) {
            val dialog = PopupDialog.makeText(
                appContext,
                appContext.getString(StringRes.support_attach_size_too_large),
                Toast.LENGTH_SHORT
            )
            try {
                dialog.toast.show()
            } catch (e: Throwable) {
                // Showing the toast may fail; it is ignored
            }
            // A refused file ends the run without any call to the presenter.
            return
        }

        val path = sourceFile.absolutePath
        val height = media.height
        val width = media.width
        val type = media.mimeType
        // run suspends until videoCompressTask finishes, so the caller's coroutine resumes only
        // after compression is done.
        withContext(Dispatchers.Default) {
            videoCompressTask(
                path = path,
                imgW = width,
                imgH = height,
                mimeType = type,
                presenter = presenter
            )
        }
    }
}
