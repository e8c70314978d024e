package app.crash

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData

import java.util.Collections
import java.util.HashSet
import java.util.WeakHashMap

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
        // Recorded before the auto-log check, so isReported is true even when no report
        // is sent.
        reportedObjects.add(obj)
        val behaviors: Set<LoggingBehavior> = FacebookSdk.getLoggingBehaviors()
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(throwable)
            InstrumentData.Builder.build(throwable, InstrumentData.Type.CrashShield).save()
        }
    }

    @JvmStatic
    fun isReported(obj: Any?): Boolean = reportedObjects.contains(obj)
}
