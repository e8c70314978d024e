package app.crash

import com.facebook.c_2

import report.ErrorReport
import report.ThrowableHandler

import java.util.Collections
import java.util.HashSet
import java.util.WeakHashMap

import sdk.MediaPostRunnable
import sdk.SdkConfig

object CrashReporter {

    // Objects that have crashed, held weakly so they can still be collected
    @JvmField
    val reportedObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())

    @JvmField
    var enabled = false

    @JvmStatic
    fun reportCrash(throwable: Throwable?, obj: Any?) {
        // When disabled, the object is not recorded, so isReported stays false for it.
        if (!enabled) {
            return
        }
        // Recorded before the MediaPostRunnable check, so isReported is true even when no report
        // is sent.
        reportedObjects.add(obj)
        val behaviors: HashSet<c_2> = SdkConfig.behaviors
        if (MediaPostRunnable.isEnabled()) {
            ThrowableHandler.handle(throwable)
            ErrorReport(throwable, ErrorReport.Kind.CrashShield, null).record()
        }
    }

    @JvmStatic
    fun isReported(obj: Any?): Boolean = reportedObjects.contains(obj)
}
