/*
 * Hides the soft keyboard from the touched view whenever a touch event reaches a view using this
 * listener; the static INSTANCE lets one listener be shared between views.
 */
package app.loginphone;

import android.view.MotionEvent;
import android.view.View;

import com.fenreto.feature.login.login_phone.LoginPhoneActivity;

import kotlin.jvm.internal.Intrinsics;

import app.util.KeyboardUtils;

public final class TouchHideKeyboardListener implements View.OnTouchListener {

    public static final TouchHideKeyboardListener INSTANCE = new TouchHideKeyboardListener();

    public TouchHideKeyboardListener() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Reading the field makes sure LoginPhoneActivity is initialized
        int initMarker = LoginPhoneActivity.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(v, "v");
        KeyboardUtils.hideKeyboard(v);
        // Returning false leaves the event unconsumed, so the view still handles the touch
        // normally.
        return false;
    }
}
