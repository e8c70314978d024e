/*
 * Shared click listener whose onClick only reads MessageDialog.DIALOG_STYLE into a local and does
 * nothing else.
 */
package app.dialog;

import android.view.View;

public final class NoopClickListener implements View.OnClickListener {
    public static final NoopClickListener INSTANCE = new NoopClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int dialogStyle = MessageDialog.DIALOG_STYLE;
    }
}
