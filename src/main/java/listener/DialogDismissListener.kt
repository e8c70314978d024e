/*
 * Ties a dialog's dismissal to finishing the activity it belongs to.
 */
package listener

import android.content.DialogInterface
import app.base.BaseDialog

/** A dialog that is its screen's whole content: dismissing it closes the screen. */
class DialogDismissListener(private val dialog: BaseDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) {
        // The check keeps a dismissal during an activity's own finishing from calling finish() a
        // second time.
        if (!dialog.activity.isFinishing) dialog.activity.finish()
    }
}
