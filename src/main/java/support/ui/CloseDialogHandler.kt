/*
 * Handles a "no" answer to finishing the chat. It reports "close_but_not", restarts the
 * presenter's idle timer, logs the answer "no", and dismisses the dialog it is given.
 */
package support.ui

import android.app.Dialog
import com.fenreto.feature.support.support.SupportActivity
import com.fenreto.feature.support.support.SupportPresenter
import kotlin.jvm.internal.Lambda

internal class CloseDialogHandler(
    private val activity: SupportActivity
) : Lambda<Unit>(1), (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        val presenter = activity.presenter as SupportPresenter
        presenter.reportEvent("close_but_not")
        presenter.resetIdleTimer()
        activity.logFinishConfirm("no")
        dialog.dismiss()
    }
}
