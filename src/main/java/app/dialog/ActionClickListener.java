/*
 * Handles clicks on a MessageDialog's buttons, with kind choosing the action: kind 0 runs the
 * dialog's onConfirm callback, if one is set, and then dismisses the dialog, while any other kind
 * only dismisses it.
 */
package app.dialog;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ActionClickListener implements View.OnClickListener {

    public final MessageDialog owner;
    public final int kind;

    public ActionClickListener(MessageDialog messageDialog, int kind) {
        this.kind = kind;
        this.owner = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MessageDialog dialog = owner;
                int dialogStyle = MessageDialog.DIALOG_STYLE;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                Function0<Unit> onConfirm = dialog.onConfirm;
                // onConfirm is optional, so a null callback goes straight to dismissal. The
                // callback is invoked before dismiss is called.
                if (onConfirm != null) {
                    onConfirm.invoke();
                }
                dialog.dismiss();
                break;
            }
            default: {
                MessageDialog dialog = owner;
                int dialogStyle = MessageDialog.DIALOG_STYLE;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.dismiss();
                break;
            }
        }
    }
}
