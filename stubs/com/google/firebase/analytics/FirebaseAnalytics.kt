// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not on Maven Central): events,
// user id and user properties are kept in memory per Application, where a test can read them.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor(private val context: Context) {
    class Event(val name: String, val params: Bundle?, val userId: String?)

    val loggedEvents: MutableList<Event> = ArrayList()
    val userProperties: MutableMap<String, String?> = LinkedHashMap()
    private var userId: String? = null
    /**
     * Random per object and run. Firebase keeps this id across launches.
     */
    private val instanceId = UUID.randomUUID().toString().replace("-", "")

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        // Names are not checked. Firebase rejects reserved or invalid event names.
        loggedEvents.add(Event(name, params?.let { Bundle(it) }, userId))
    }

    fun setUserId(id: String?) {
        userId = id
    }

    @Synchronized
    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    val appInstanceId: Task<String> get() = Tasks.forResult(instanceId)

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext ?: context
            instance?.let { if (it.context === app) return it }
            return FirebaseAnalytics(app).also { instance = it }
        }
    }
}
