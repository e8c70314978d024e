// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not on Maven Central):
// recorded exceptions go to the log and stay in memory.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    /**
     * Keeps every recorded throwable for the life of the process; the real class has no such list.
     */
    val recordedExceptions: MutableList<Throwable> = java.util.Collections.synchronizedList(ArrayList())

    fun recordException(throwable: Throwable) {
        Log.w("FirebaseCrashlytics", "recorded non-fatal exception", throwable)
        recordedExceptions.add(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
