/*
 * Writes each HTTP logging line to Logcat at info level.
 */
package app.network2

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

class LogcatLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Log.i("FeatureRemoteService", message)
    }
}
