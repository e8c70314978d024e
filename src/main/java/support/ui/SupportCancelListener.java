package support.ui;

import android.content.DialogInterface;

import com.fenreto.feature.support.support.SupportActivity;
import com.fenreto.feature.support.support.SupportPresenter;

import r.Intrinsics;

/**
 * Runs only when the dialog is cancelled, such as by back press or an outside tap. It records a
 * "close_but_not" event and touches no dialog field.
 */
public final class SupportCancelListener implements DialogInterface.OnCancelListener {
    public final SupportActivity activity;

    @Override
    // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        SupportActivity activity = this.activity;
        int zeroIndex = SupportActivity.ZERO_INDEX;
        Intrinsics.h(activity, "this$0");
        
        SupportPresenter.trackEvent$default((SupportPresenter) activity.getPresenter(), "close_but_not", null, 2);
    }

    public SupportCancelListener(SupportActivity activity) {
        this.activity = activity;
    }
}
