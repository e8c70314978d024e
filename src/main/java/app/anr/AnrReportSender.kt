/*
 * Loads saved ANR reports, keeps the valid ones and sorts them in their natural order. It posts at
 * most five of them as a JSON array under "anr_reports", and clears the report files when the
 * server answers with success set to true. Nothing is sent while data processing is restricted.
 */
package app.anr

import app.crash.CrashReporter
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData as AnrReport
import com.facebook.internal.instrument.InstrumentUtility as AnrUtils
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean

/** Batches saved ANR reports and uploads them to the backend. */
object AnrReportSender {

    val sending = AtomicBoolean(false)

    /**
     * Collects saved ANR reports, sorts them, and uploads up to five at once.
     * On a successful response all valid report files are deleted.
     */
    fun sendReports() {
        if (CrashReporter.isReported(AnrReportSender::class.java)) return
        try {
            if (Utility.isDataProcessingRestricted) return

            // A null file list gives an empty list through orEmpty, so an empty batch is still
            // passed to sendReports.
            val reports = AnrUtils.listAnrReportFiles()
                ?.map(AnrReport.Builder::load)
                ?.filter(AnrReport::isValid)
                ?.sortedWith(ReportComparator)
                .orEmpty()

            val batch = JSONArray()
            // Caps the batch at five. For example, eight reports put indices 0 to 4 into the
            // batch.
            for (index in 0 until minOf(reports.size, 5)) {
                batch.put(reports[index])
            }

            AnrUtils.sendReports("anr_reports", batch, object : GraphRequest.Callback {
                override fun onCompleted(response: GraphResponse) {
                    try {
                        val json = response.jsonObject
                        // getBoolean throws JSONException when "success" is absent or not a
                        // boolean. That exception is caught below, so no report is cleared.
                        if (response.error == null && json != null && json.getBoolean("success")) {
                            reports.forEach { report -> report.clear() }
                        }
                    } catch (e: JSONException) {
                    }
                }
            })
        } catch (t: Throwable) {
            CrashReporter.reportCrash(t, AnrReportSender::class.java)
        }
    }

    /**
     * Uses AnrReport's own compareTo, so the sort order is whatever that type defines.
     */
    object ReportComparator : Comparator<AnrReport> {
        override fun compare(left: AnrReport, right: AnrReport): Int = left.compareTo(right)
    }
}
