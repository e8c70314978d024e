// Stand-in for ARouter (com.alibaba:arouter-api), whose route table comes from scanning dex files, which a
// JVM host lacks. init() reads the app's declared activities from the PackageManager and indexes their @Route
// path; a Postcard opens the Activity whose path matches, with its extras, flags and request code.
package com.alibaba.android.arouter.launcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route

class ARouter private constructor() {
    fun build(path: String): Postcard = Postcard(path)

    companion object {
        private val instance = ARouter()
        internal var context: Context? = null
        internal val routes = HashMap<String, Class<out Activity>>()

        @JvmStatic
        @Synchronized
        fun init(application: Application) {
            context = application
            routes.clear()
            @Suppress("DEPRECATION")
            val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_ACTIVITIES)
            for (activity in info.activities.orEmpty()) {
                val cls = try {
                    Class.forName(activity.name, false, application.classLoader)
                } catch (e: Throwable) {
                    Log.w("ARouter", "Activity ${activity.name} is declared but cannot be loaded: $e")
                    continue
                }
                val route = cls.getAnnotation(Route::class.java) ?: continue
                @Suppress("UNCHECKED_CAST")
                routes[route.path] = cls as Class<out Activity>
            }
        }

        @JvmStatic
        fun getInstance(): ARouter = instance
    }
}
