// Stand-in for Firebase core (com.google.firebase:firebase-common, not on Maven Central): the default app,
// bound to the Application it was initialised with, plus the two exception types the callers test for.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var default: FirebaseApp? = null

        /** A second call with the same Application returns the same app; a new Application replaces it. */
        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? {
            // No options resource is read, so this never returns null. Firebase returns null
            // without one, and keeps its first default app.
            val app = context.applicationContext ?: context
            default?.let { if (it.applicationContext === app) return it }
            return FirebaseApp(app).also { default = it }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp = default
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.")
    }
}

class FirebaseNetworkException(message: String) : FirebaseException(message)

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)

object FirebaseCommonRegistrar {
    /** Passes the installer package name through unchanged. */
    @JvmStatic
    fun safeValue(value: String): String = value
}
