package app.dialog;

import android.view.View;

import internal.Intrinsics;

/**
 * kind 0 runs the result callback, 1 runs the action callback, and any other value dismisses the
 * dialog. Callbacks are read at click time and skipped when null. The first two kinds never
 * dismiss.
 */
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
                Intrinsics.h(dialog, "this$0");
                CustomDialog.ResultCallback resultCallback = dialog.params.resultCallback;
                if (resultCallback != null) {
                    resultCallback.onResult();
                }
                break;
            }
            case 1: {
                CustomDialog dialog = owner;
                Intrinsics.h(dialog, "this$0");
                CustomDialog.ActionCallback actionCallback = dialog.params.actionCallback;
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
                break;
            }
            default: {
                CustomDialog dialog = owner;
                Intrinsics.h(dialog, "this$0");
                dialog.dismiss();
                break;
            }
        }
    }
}
