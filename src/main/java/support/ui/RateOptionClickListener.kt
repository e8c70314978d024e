/*
 * Handles clicks in the rating dialog. The agree and disagree options act as a two-way toggle, and
 * submit turns the selected option into the matching link from the rate config. A non-blank link
 * closes the ticket with that link as the reason. No selection, or a blank link, shows a short
 * toast instead.
 */
package support.ui

import android.view.View
import android.widget.Toast
import app.help.HelpConfigLoader
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import com.fenreto.feature.support.support.SupportActivity
import com.fenreto.feature.support.support.SupportPresenter
import kotlin.jvm.internal.Lambda
import databinding.RateDialogBinding
import popup.PopupDialog

internal class RateOptionClickListener(
    private val activity: SupportActivity,
    private val binding: RateDialogBinding,
    private val rateContent: HelpConfigLoader.RateConfig
) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(view: View) {
        val presenter = activity.presenter as SupportPresenter
        when (view.id) {
            ResourceIds.support_dialog_rate_agree_fl -> {
                // Clicking the option that is already selected does nothing, not even an
                // idle-timer reset.
                if (view.isSelected) {
                    return
                }
                presenter.resetIdleTimer()
                view.isSelected = true
                // Clearing the other option keeps the two choices exclusive.
                binding.supportDialogRateDisagreeFl.isSelected = false
            }

            ResourceIds.support_dialog_rate_disagree_fl -> {
                if (view.isSelected) {
                    return
                }
                presenter.resetIdleTimer()
                view.isSelected = true
                binding.supportDialogRateAgreeFl.isSelected = false
            }

            ResourceIds.support_dialog_rate_submit -> {
                presenter.resetIdleTimer()
                // Agree is checked first. Feedback "1" or "0" is logged before the link is
                // checked, so it is logged even when the link is blank.
                val reason: String? = when {
                    binding.supportDialogRateAgreeFl.isSelected -> {
                        activity.logFeedback("1", "finish_wo_score_popup")
                        rateContent.like_link_url
                    }

                    binding.supportDialogRateDisagreeFl.isSelected -> {
                        activity.logFeedback("0", "finish_wo_score_popup")
                        rateContent.dislike_link_url
                    }

                    else -> null
                }
                if (reason.isNullOrBlank()) {
                    val toast = PopupDialog.create(activity, activity.getString(StringRes.support_dialog_rate_toast), Toast.LENGTH_SHORT)
                    // Errors from showing the toast are swallowed, so a failure there does not
                    // propagate out of the click.
                    try {
                        toast.toast.show()
                    } catch (e: Throwable) {
                    }
                } else {
                    activity.closeTicket(reason)
                }
            }
        }
    }
}
