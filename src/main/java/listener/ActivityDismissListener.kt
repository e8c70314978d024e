/*
 * Sets ShareLinkActivity.progressDialog to null whenever that dialog is dismissed.
 */
package listener

import android.content.DialogInterface
import com.fenreto.feature.share.ShareLinkActivity

/**
 * Drops the share-link screen's reference to its progress dialog once the dialog is gone, so the
 * next share makes a new one.
 */
class ActivityDismissListener(private val activity: ShareLinkActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.progressDialog = null
    }
}
