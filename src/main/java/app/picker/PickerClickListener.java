/*
 * Handles clicks in a ShareSelectDialog by kind. Kind 0 tells the dialog's listener it was
 * dismissed, kind 1 tells it that an option was selected, and any other kind notifies nobody.
 * Every kind then dismisses the dialog.
 */
package app.picker;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PickerClickListener implements View.OnClickListener {
    public final ShareSelectDialog owner;
    public final int kind;

    public PickerClickListener(ShareSelectDialog shareSelectDialog, int kind) {
        this.kind = kind;
        this.owner = shareSelectDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ShareSelectDialog dialog = this.owner;
                int style = ShareSelectDialog.STYLE_DEFAULT;
                // Throws NullPointerException if no dialog was given.
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                // The listener is optional; when it is null, the dialog is still dismissed.
                ShareSelectDialog.ShareSelectListener selectListener = dialog.listener;
                if (selectListener != null) {
                    selectListener.onDismissed();
                }
                dialog.dismiss();
                break;
            }
            case 1: {
                ShareSelectDialog dialog = this.owner;
                int style = ShareSelectDialog.STYLE_DEFAULT;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                ShareSelectDialog.ShareSelectListener selectListener = dialog.listener;
                if (selectListener != null) {
                    // The listener is called before dismiss.
                    selectListener.onOptionSelected();
                }
                dialog.dismiss();
                break;
            }
            default: {
                ShareSelectDialog dialog = this.owner;
                int style = ShareSelectDialog.STYLE_DEFAULT;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.dismiss();
                break;
            }
        }
    }
}
