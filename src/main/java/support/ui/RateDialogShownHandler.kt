/*
 * Handles a "yes" answer to finishing the chat. It restarts the idle timer, logs "yes", and then
 * either closes the ticket at once or builds a rating dialog from the help config. The dialog's
 * three clickable views share one RateOptionClickListener. The dialog is stored as the activity's
 * pendingDialog and gets a SupportDismissListener of kind 1.
 */
package support.ui

import android.app.Dialog
import app.chat.Message2
import app.dialog.CommonDialog
import app.solraren.DeviceInfo
import app.help.HelpConfigLoader
import app.resources.R.layout as LayoutRes
import app.resources.R.string as StringRes
import com.fenreto.feature.support.support.SupportActivity
import com.fenreto.feature.support.support.SupportPresenter
import databinding.RateDialogBinding
import app.view.setThrottledClick as setOnViewClick
import kotlin.jvm.internal.Lambda

internal class RateDialogShownHandler(
    private val activity: SupportActivity
) : Lambda<Unit>(1), (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        val presenter = activity.presenter as SupportPresenter
        presenter.resetIdleTimer()
        activity.logFinishConfirm("yes")

        val adapter = activity.adapter

        // Only the last adapter item matters; an empty adapter yields null.
        val item = if (adapter.itemCount() >= 1) {
            adapter.itemAt(adapter.itemCount() - 1)
        } else {
            null
        }

        // 最后一条是已评价的评分消息时直接关闭工单，否则弹出评价框
        val ticketClosed = item != null
                && item.type == Message2.MessageType.RateType && item.retries != 0

        if (ticketClosed) {
            // Passing null closes the ticket without a reason, whereas RateOptionClickListener
            // passes a link from the rate config.
            activity.closeTicket(null)
            return
        }

        // Inflated without a parent, so its root is attached only as the dialog's custom content
        // view.
        val layoutBinding =
            RateDialogBinding.bind(activity.layoutInflater.inflate(LayoutRes.support_dialog_rate_layout, null, false))

        val rateContent = HelpConfigLoader.buildHelpConfig().rateConfig

        layoutBinding.supportSupportRateAgreeTv.text = rateContent.like_text
        layoutBinding.supportDialogRateDisagreeTv.text = rateContent.dislike_text

        val rateClickListener = RateOptionClickListener(activity, layoutBinding, rateContent)
        layoutBinding.supportDialogRateAgreeFl.setOnViewClick(rateClickListener)
        layoutBinding.supportDialogRateDisagreeFl.setOnViewClick(rateClickListener)
        layoutBinding.supportDialogRateSubmit.setOnViewClick(rateClickListener)

        val rateDialog = CommonDialog(activity).apply {
            cancelOnTouchOutside = false
            titleConfig = CommonDialog.TextStyle(text = activity.getString(StringRes.support_dialog_rate_title), horizontalPadding = DeviceInfo.dpToPx(24f))
            customContentView = layoutBinding.root
            hasContentPadding = false
        }
        // Set before show(), so the activity already refers to the dialog when it appears.
        activity.pendingDialog = rateDialog
        rateDialog.setOnDismissListener(SupportDismissListener(activity, 1))
        rateDialog.show()
    }
}
