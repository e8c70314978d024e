/*
 * Keeps ActivityCounter.startedCount equal to the number of activities that are started and not
 * yet stopped. It adds one on each start callback and subtracts one on each stop; the other
 * callbacks do nothing.
 */
package app.solraren

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityCountCallbacks: Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) { }
    override fun onActivityStarted(activity: Activity) { ++ActivityCounter.startedCount }
    override fun onActivityResumed(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityStopped(activity: Activity) { --ActivityCounter.startedCount }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    override fun onActivityDestroyed(activity: Activity) { }
}
