// Stand-in for Firebase Performance network tracing (com.google.firebase:firebase-perf, not on Maven
// Central): calls and connections pass through untraced.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Response

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun execute(call: Call): Response = call.execute()
}

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
