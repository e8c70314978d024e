/*
 * Wraps an optional lifecycle callback and passes every event to it first. It also records each
 * created activity as a weak reference in ActivityTracker.activities and removes that entry again
 * on destroy. Weak references keep the shared list from holding activities in memory after they
 * are gone.
 */
package app.solraren

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

internal class ActivityLifecycleForwarder(val delegate: Application.ActivityLifecycleCallbacks?): Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        this.delegate?.onActivityCreated(activity, bundle)
        // Nothing checks for duplicates, so each create event adds its own entry after the
        // delegate has run.
        ActivityTracker.activities.add(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        this.delegate?.onActivityDestroyed(activity)
        // An explicit iterator allows removal inside the loop. Cleared references met before the
        // match are pruned, and the loop stops at the first entry for this activity, so entries
        // after it are not examined.
        val iterator = ActivityTracker.activities.iterator()
        for (w in iterator) {
            val current = w.get()
            if (current == null) { iterator.remove() ; continue }
            if (current == activity) { iterator.remove() ; break }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        this.delegate?.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        this.delegate?.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        this.delegate?.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        this.delegate?.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        this.delegate?.onActivityStopped(activity)
    }
}
