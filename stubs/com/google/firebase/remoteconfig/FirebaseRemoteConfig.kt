// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not on Maven Central): there is
// no config server, so every key answers the defaults the app set, or the type's empty value.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()

    /**
     * The settings are dropped here, as nothing is ever fetched.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults.clear()
        for ((key, value) in defaults) this.defaults[key] = if (value is ByteArray) String(value) else value.toString()
        return Tasks.forResult(null)
    }

    @Synchronized
    fun getString(key: String): String = defaults[key] ?: ""

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    /**
     * Only "1" and "true" (any case) count as true here; the real getBoolean also takes values
     * such as "yes" and "on".
     */
    fun getBoolean(key: String): Boolean = getString(key).trim().let { it == "1" || it.equals("true", ignoreCase = true) }

    val all: Map<String, FirebaseRemoteConfigValue>
        @Synchronized get() = defaults.mapValues { FirebaseRemoteConfigValue(it.value) }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { interval = seconds }

        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value
}
