/*
 * Scans the system's list of processes in an error state for NOT_RESPONDING entries that belong to
 * this app's uid, and saves the main thread's stack trace as an InstrumentData report.
 * AnrCheckTask is the Runnable: it gets the ActivityManager from AppContextHolder and calls
 * checkAnr. The single-thread scheduled executor is kept alongside it to run the task.
 * lastStackTrace is shared between checks so that an unchanged trace is saved only once. Both
 * checkAnr and the task return at once after CrashReporter has recorded a crash for them.
 */
package app.anr

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.content.Context
import android.os.Looper
import android.os.Process
import app.crash.CrashReporter
import appcontext.AppContextHolder
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import org.json.JSONArray
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** Detects ANRs that the system reports for this process in its error-state list. */
object AnrDetector {

    /**
     * The JSON text of the trace saved last. A JSONArray always renders at least "[]", so the
     * first trace found never matches the empty start value.
     */
    var lastStackTrace: String = ""

    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    val runnable: Runnable = AnrCheckTask
    val uid: Int = Process.myUid()

    /**
     * Reports only NOT_RESPONDING entries for this uid, and only while the main thread is running SDK
     * code (InstrumentUtility.isSDKRelatedThread). Any Throwable goes to CrashReporter.
     */
    fun checkAnr(manager: ActivityManager) {
        if (CrashReporter.isReported(AnrDetector::class.java)) return
        try {
            manager.processesInErrorState?.forEach { process ->
                if (process.condition != ProcessErrorStateInfo.NOT_RESPONDING) return@forEach
                if (process.uid != uid) return@forEach

                // The trace comes from this process's main thread at the time of the check, not
                // from the error entry. Each matching entry reads the same thread.
                val mainThread = Looper.getMainLooper().thread
                val stackJson = JSONArray().apply {
                    mainThread.stackTrace.forEach { element -> put(element.toString()) }
                }
                val stackTrace = stackJson.toString()
                // Skips an identical trace so a long ANR seen by repeated checks is saved once. It
                // also skips a trace when the main thread is not running SDK code.
                if (stackTrace == lastStackTrace || !InstrumentUtility.isSDKRelatedThread(mainThread)) return@forEach

                lastStackTrace = stackTrace
                InstrumentData.Builder.build(process.shortMsg, stackTrace).save()
            }
        } catch (t: Throwable) {
            CrashReporter.reportCrash(t, AnrDetector::class.java)
        }
    }

    object AnrCheckTask : Runnable {
        override fun run() {
            // This check is keyed on the task object, while checkAnr is keyed on the AnrDetector
            // class, so the two are recorded separately.
            if (CrashReporter.isReported(this)) return
            try {
                val manager = AppContextHolder.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                checkAnr(manager)
            } catch (e: Exception) {
            } catch (t: Throwable) {
                CrashReporter.reportCrash(t, this)
            }
        }
    }
}
