/*
 * Owns the shared weak-reference list that ActivityLifecycleForwarder fills. It returns the
 * entries that are still active and are instances of a given class.
 */
package app.solraren

import android.app.Activity

import app.util.isActive

import java.lang.ref.WeakReference
import java.util.ArrayList

object ActivityTracker {

    val activities = ArrayList<WeakReference<Activity>>()
    internal var activityCount = 0

    @Suppress("UNCHECKED_CAST")
    fun <T> getActivitiesOf(cls: Class<T>): ArrayList<WeakReference<T>> {
        val iterator = this.activities.iterator()
        val extract = arrayListOf<WeakReference<T>>()
        // Cleared references are pruned from the shared list as a side effect. The result holds
        // fresh weak references, so callers must still check get() for null.
        for (w in iterator) {
            val activity = w.get()
            if (activity == null) { iterator.remove() ; continue }
            if (activity.isActive() && cls.isInstance(activity)) {
                extract.add(WeakReference(activity as T))
            }
        }
        return extract
    }

}
