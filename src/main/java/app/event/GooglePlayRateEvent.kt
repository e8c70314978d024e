/*
 * Wraps one Activity; equals and hashCode delegate to that Activity's own implementations.
 */
package app.event

import android.app.Activity

data class GooglePlayRateEvent(val activity: Activity)
