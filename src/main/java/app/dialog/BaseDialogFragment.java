/*
 * DialogFragment base that reports whether its dialog is showing and dismisses with state loss
 * allowed. It shows itself by first removing itself and then adding itself again, each in its own
 * transaction.
 */
package app.dialog;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BaseDialogFragment extends DialogFragment {

    public boolean isDialogShowing() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        // Allows dismissal after the host's state has been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // errors from either transaction are ignored
        try {
            fragmentManager.beginTransaction().remove(this).commit();
        } catch (Throwable ignore) {
        }
        try {
            fragmentManager.beginTransaction().add(this, tag).commit();
        } catch (Throwable ignore) {
        }
    }
}
