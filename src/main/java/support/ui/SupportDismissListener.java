/*
 * Clears the activity's dialog reference on dismissal: kind 0 clears the close dialog, any other
 * kind the pending dialog.
 */
package support.ui;

import android.content.DialogInterface;

import com.fenreto.feature.support.support.SupportActivity;

public final class SupportDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final SupportActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // kind is fixed at construction, so each instance always clears the same slot.
        if (this.kind == 0) {
            activity.setCloseDialog(null);
        } else {
            activity.setPendingDialog(null);
        }
    }

    public SupportDismissListener(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
