package app.dialog;

import android.app.Dialog;

import androidx.fragment.app.BackStackRecord;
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

    /**
     * Always allows state loss, so dismissing after the host has saved its state does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Two separate transactions, each in its own try, so a failure in the first still lets the
     * second run. Neither failure is reported.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // errors from either transaction are ignored
        try {
            BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
            fragmentTransaction.h(this);
            fragmentTransaction.e();
        } catch (Throwable ignore) {
        }
        try {
            BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
            fragmentTransaction.g(0, this, tag, 1);
            fragmentTransaction.e();
        } catch (Throwable ignore) {
        }
    }
}
