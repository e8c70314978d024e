/*
 * Writes the given key/value pair into a Bundle, plus the activity's getTicketId() value under
 * ticketKey.
 */
package support.ui;

import android.os.Bundle;

import com.fenreto.feature.support.support.SupportActivity;

public final class SupportBundles {
    public static void putActivityExtras(Bundle bundle, String key, String value, SupportActivity activity, String ticketKey) {
        bundle.putString(key, value);
        bundle.putString(ticketKey, activity.getTicketId());
    }
}
