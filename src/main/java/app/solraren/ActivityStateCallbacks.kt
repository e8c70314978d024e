/*
 * Overrides each of these seven lifecycle callbacks with an empty body; since the class is open, a
 * subclass overrides only the events it needs and inherits no-ops for the rest.
 */
package app.solraren

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class ActivityStateCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
