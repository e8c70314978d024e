/*
 * Reports a user cancel of the dialog it is attached to as two analytics events through
 * StatisticsReporter. The first, login_wa_1_end, carries both session ids and a fail result. The
 * second, login_event, carries the test group, the activity's midImageVariant, the return session
 * id and a device id from DeviceInfo.
 */
package app.login;

import android.content.DialogInterface;
import android.os.Bundle;

import app.statistics.StatisticsReporter;
import com.fenreto.feature.login.login_wa.LoginWaActivity;
import app.download.DeviceInfo;
import kotlin.jvm.internal.Intrinsics;

public final class LoginWaCancelListener implements DialogInterface.OnCancelListener {
    public final LoginWaActivity activity;
    public final String returnSessionId;
    public final String sessionId;
    public final String abtestGroup;

    public LoginWaCancelListener(String sessionId, String returnSessionId, LoginWaActivity activity,
                                 String abtestGroup) {
        this.sessionId = sessionId;
        this.returnSessionId = returnSessionId;
        this.activity = activity;
        this.abtestGroup = abtestGroup;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        int defaultValue = LoginWaActivity.DEFAULT_VALUE;
        // Each captured value must be non-null; a null one throws NullPointerException before
        // anything is logged.
        Intrinsics.checkNotNullParameter(this.sessionId, "$sessionId");
        Intrinsics.checkNotNullParameter(this.returnSessionId, "$returnSessionId");
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Intrinsics.checkNotNullParameter(this.abtestGroup, "$abtestGroup");
        StatisticsReporter statisticsReporter = StatisticsReporter.INSTANCE;
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", this.sessionId);
        bundle.putString("return_sessionId", this.returnSessionId);
        // result and reason are fixed strings, because this listener only runs on cancel.
        bundle.putString("result", "fail");
        bundle.putString("reason", "user cancel");
        statisticsReporter.logFirebaseEvent("login_wa_1_end", bundle);

        // The two events are sent in order, each with its own new Bundle, so no keys carry over
        // from the first to the second.
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "begin");
        bundle2.putString("about", "wa");
        bundle2.putString("result", "fail");
        bundle2.putString("fail_reason", "user cancel");
        bundle2.putString("mid_img_ab_test", String.valueOf(this.activity.midImageVariant));
        bundle2.putString("abtest_group", this.abtestGroup);
        // abtest_session_id reuses returnSessionId, not sessionId.
        bundle2.putString("abtest_session_id", this.returnSessionId);
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        bundle2.putString("abtest_device_id", deviceInfo.getOrCreateUuid());
        statisticsReporter.logFirebaseEvent("login_event", bundle2);
    }
}
