/*
 * Runnable that pushes a fixed progress value into the activity's dialog bar, and does nothing
 * when the dialog is absent or hidden.
 */
package app.share.gallery

import com.fenreto.feature.share.ShareLinkActivity

internal class ProgressUpdater(private val activity: ShareLinkActivity, private val progress: Int) : Runnable {
    override fun run() {
        val progressDialog = activity.progressDialog
        if (progressDialog == null || progressDialog.isShowing == false) return
        progressDialog.binding.progress.setProgress(progress)
    }
}
