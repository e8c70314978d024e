package support.ui;

import android.content.DialogInterface;

import com.fenreto.feature.support.support.SupportActivity;

/** A cancelled close dialog reports that the user did not close the ticket after all. */
public final class SupportCancelListener implements DialogInterface.OnCancelListener {
    public final SupportActivity activity;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.getPresenter().reportEvent("close_but_not", null);
    }

    public SupportCancelListener(SupportActivity activity) {
        this.activity = activity;
    }
}
