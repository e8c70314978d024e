/*
 * Downloads the FAQ flow config from url to filePath. Only a non-empty download saves url, version
 * and path to prefs; FaqFlowResolver reads that path the next time it parses its model. Every run
 * then logs a load_faq_config end event with the outcome and clears
 * FaqFlowResolver.isLoadingConfig.
 */
package faq

import android.os.Bundle
import android.util.Log
import app.solraren.MediaFileHelper
import app.statistics.StatisticsReporter
import appcontext.AppContextHolder
import com.fenreto.feature.common.sharedpref.FaqConfigPathSharePref
import com.fenreto.feature.common.sharedpref.FaqConfigUrlSharePref
import com.fenreto.feature.common.sharedpref.FaqConfigVersionSharePref
import prefs.NotificationPrefs
import java.io.File

class FaqConfigDownloadTask(
    private val url: String,
    private val filePath: String,
    private val version: Long,
    private val tempFilePath: String
) : () -> Unit {
    override fun invoke() {
        val result = MediaFileHelper.instance.downloadToFile(url, filePath, null)
        val file = result.value

        // A missing or empty download leaves the prefs as they were, so the previous config path
        // stays in use.
        if (file != null && file.length() > 0) {
            NotificationPrefs.put(FaqConfigUrlSharePref::class.java, url)
            NotificationPrefs.put(FaqConfigVersionSharePref::class.java, version)
            NotificationPrefs.put(FaqConfigPathSharePref::class.java, filePath)
            try {
                // deleteOnExit only marks tempFilePath for deletion when the VM exits; it does not
                // delete it now.
                File(tempFilePath).deleteOnExit()
            } catch (e: Throwable) {
                // ignore
            }
        }

        val bundle = Bundle().apply {
            putString("type", "end")
            // Uses the same non-empty test as above, so success is true exactly when the prefs
            // were updated.
            putString("success", if ((result.value?.length() ?: 0L) > 0L) "true" else "false")
            putString("url", url)
            putString("version", version.toString())
        }
        StatisticsReporter.logFirebaseEvent("load_faq_config", bundle)

        if (AppContextHolder.isDebug()) {
            val file = result.value
            if (file != null && file.length() > 0) {
                Log.i("DevLog", "download faq config success")
            } else {
                Log.i("DevLog", "download faq config fail")
            }
        }

        FaqFlowResolver.isLoadingConfig = false
    }
}
