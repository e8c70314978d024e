/*
 * Routes clicks on a CustomDialog's views by kind: kind 0 calls the close callback from the
 * dialog's params, kind 1 calls the action callback, and any other kind dismisses the dialog.
 */
package app.dialog;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements View.OnClickListener {

    public final CustomDialog owner;
    public final int kind;

    public DialogClickListener(CustomDialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CustomDialog dialog = owner;
                // Throws NullPointerException when the listener was built without a dialog.
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                // Kinds 0 and 1 only notify and never dismiss the dialog here, so closing it is
                // left to the callback.
                CustomDialog.ResultCallback resultCallback = dialog.getMParams().getCloseCallback();
                if (resultCallback != null) {
                    resultCallback.onResult();
                }
                break;
            }
            case 1: {
                CustomDialog dialog = owner;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                CustomDialog.ActionCallback actionCallback = dialog.getMParams().getActionCallback();
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
                break;
            }
            default: {
                CustomDialog dialog = owner;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.dismiss();
                break;
            }
        }
    }
}
