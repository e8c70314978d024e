// Stand-in for ARouter's Postcard (com.alibaba:arouter-api): the extras, flags and request code for one
// route; navigation() starts the Activity the ARouter stand-in found for the path.
package com.alibaba.android.arouter.facade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import java.io.Serializable

class Postcard internal constructor(val path: String) {
    val extras = Bundle()
    var flags = 0
        private set

    fun with(bundle: Bundle?) = apply { bundle?.let { extras.putAll(it) } }
    fun withFlags(flags: Int) = apply { this.flags = flags }
    fun withString(key: String?, value: String?) = apply { extras.putString(key, value) }
    fun withBoolean(key: String?, value: Boolean) = apply { extras.putBoolean(key, value) }
    fun withInt(key: String?, value: Int) = apply { extras.putInt(key, value) }
    fun withSerializable(key: String?, value: Serializable?) = apply { extras.putSerializable(key, value) }
    fun withParcelable(key: String?, value: Parcelable?) = apply { extras.putParcelable(key, value) }
    fun withStringArrayList(key: String?, value: ArrayList<String>?) = apply { extras.putStringArrayList(key, value) }
    fun withParcelableArrayList(key: String?, value: ArrayList<out Parcelable>?) = apply { extras.putParcelableArrayList(key, value) }

    /**
     * Only Activity routes exist here, and null is always returned. ARouter's interceptors, and
     * its fragment and provider routes, do not run in this stub.
     */
    fun navigation(): Any? = navigation(null)

    fun navigation(context: Context?): Any? = start(context, -1)

    fun navigation(activity: Activity?, requestCode: Int): Any? = start(activity, requestCode)

    /** Starts on the main thread; without an Activity to start from, the app context opens a new task. */
    private fun start(from: Context?, requestCode: Int): Any? {
        val target = ARouter.routes[path]
        val context = from ?: ARouter.context
        if (target == null || context == null) {
            Log.w("ARouter", "There is no route matched the path [$path]")
            return null
        }
        val intent = Intent(context, target).putExtras(extras).addFlags(flags)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val launch = Runnable {
            if (requestCode >= 0 && context is Activity) context.startActivityForResult(intent, requestCode)
            else context.startActivity(intent)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) launch.run() else Handler(Looper.getMainLooper()).post(launch)
        return null
    }
}
