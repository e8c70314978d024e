package support.ui;

import android.content.DialogInterface;

import com.fenreto.feature.support.support.SupportActivity;

import r.Intrinsics;

/**
 * One listener class serves two dialogs. The kind value picks which activity field is cleared when
 * that dialog goes away.
 */
public final class SupportDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final SupportActivity activity;

    @Override
    // android.content.DialogInterface$OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Kind 0 clears closeDialog. Any other value, including an unexpected one, clears
        // pendingDialog.
        switch (this.kind) {
            case 0: {
                SupportActivity activity = this.activity;
                int zeroIndex = SupportActivity.ZERO_INDEX;
                Intrinsics.h(activity, "this$0");
                activity.closeDialog = null;
                return;
            }
            default: {
                SupportActivity activity = this.activity;
                int zeroIndex = SupportActivity.ZERO_INDEX;
                Intrinsics.h(activity, "this$0");
                activity.pendingDialog = null;
                return;
            }
        }
    }

    public SupportDismissListener(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
