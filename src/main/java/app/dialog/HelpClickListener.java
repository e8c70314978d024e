/*
 * Click listener with two shared instances, one per kind. For kind 0, onClick only reads a static
 * value of MessageDialog, and for any other kind it reads one of HelpCenterActivity, then returns.
 */
package app.dialog;

import android.view.View;

import com.fenreto.feature.support.help_center.HelpCenterActivity;

public final class HelpClickListener implements View.OnClickListener {
    /**
     * Shared instances; kind is final, so they hold no per-click state.
     */
    public static final HelpClickListener BACK_LISTENER = new HelpClickListener(0);
    public static final HelpClickListener HELP_LISTENER = new HelpClickListener(1);
    public final int kind;

    public HelpClickListener(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int dialogStyle = MessageDialog.DIALOG_STYLE;
                return;
            default:
                int helpCenterValue = HelpCenterActivity.DEFAULT_VALUE;
                return;
        }
    }
}
