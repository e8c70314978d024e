/*
 * Loads one help-center answer by question id. On the support dispatcher it syncs the help-center
 * data, queries support_center_table for rows with that id, and resumes the suspended caller with
 * the parsed entry or null. An error text is set alongside, and after resuming, the presenter
 * shows either the entry or that text on its view. A null model resumes with null and leaves the
 * text empty.
 */
package app.support.helpcenter

import app.support.SupportDataManager
import app.support.database.ExecutorHolder
import app.support.database.ResellerDatabaseHelper as SupportDatabaseHelper
import app.support.database.SupportTableHelper
import com.fenreto.feature.support.util.SupportEntry
import com.fenreto.feature.support.help_center.presenter.AnswerPresenter
import feature.support.SupportDetailView
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun AnswerPresenter.fetchAnswer(questionId: String) {
    // Shared between the background block and the caller; each branch sets it before calling
    // resume.
    var error: String = String()
    // Every branch below resumes exactly once, because suspendCoroutine fails on a second resume
    // and a missing resume would leave the caller suspended.
    val item = suspendCoroutine<SupportEntry?> { continuation ->
        ExecutorHolder.dispatcher.launch {
            model?.let {
                // A failed sync yields "data init failed" without running the query.
                if (SupportDataManager.syncHelpCenter()) {
                    var temp: SupportEntry? = null
                    try {
                        SupportDatabaseHelper.mDatabase.query("support_center_table", null, "question_id=?", arrayOf(questionId),
                            null, null, null)?.use { cur ->
                            if (cur.moveToFirst()) {
                                temp = SupportTableHelper.readSupportItem(cur)
                            }
                        }
                    } catch (e: Throwable) {
                        // Query errors go to handleMissingTable and leave the entry null, which
                        // then reports "not find data".
                        SupportTableHelper.handleMissingTable(e)
                        e.printStackTrace()
                    }
                    val data = temp
                    // The error text is stored before resuming so the caller reads the final value
                    if (data != null) {
                        error = String()
                        continuation.resume(data)
                    } else {
                        error = "not find data"
                        continuation.resume(null)
                    }
                } else {
                    error = "data init failed"
                    continuation.resume(null)
                }
            } ?: continuation.resume(null)
        }
    }
    val message = error
    // If the view is null, the safe calls skip both showDetail and showError.
    if (item != null) {
        (view as SupportDetailView?)?.showDetail(item)
    } else {
        (view as SupportDetailView?)?.showError(message)
    }
}
