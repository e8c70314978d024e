/*
 * Searches help questions in the local support database and passes the ranked results to the
 * attached list view. searchQuestion runs on a main scope and suspends while a job on
 * ExecutorHolder.dispatcher queries support_center_table. That job drops entries with a repeated
 * key, sorts the rest with QuestionRelevanceComparator using the attached HelpModel, and wraps
 * them as FAQ items. The main-scope coroutine then resumes and calls showItems.
 */
package com.fenreto.feature.support.help_center.presenter

import android.database.Cursor
import com.fenreto.feature.support.data.SupportItemWrapper
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import helpmodel.HelpModel
import helpmodel.QuestionRelevanceComparator
import feature.support.SupportListView as HelpListView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.MvpModel
import mvp.MvpView
import app.support.database.ExecutorHolder
import app.support.database.ResellerDatabaseHelper
import app.support.database.SupportTableHelper
import com.fenreto.feature.support.util.SupportEntry
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HelpPresenter: PresenterAdapter<MvpView, MvpModel>() {

    var isSearching: Boolean = false

    override fun createModel(): MvpModel {
        return HelpModel()
    }

    /**
     * An empty query skips the database and shows an empty list at once.
     */
    fun searchQuestion(query: String): Job = MainScope().launch {
        if (query.isEmpty()) {
            val view = getView() as HelpListView?
            view?.showItems(emptyList())
            return@launch
        }
        // The search runs on the database scope; the continuation is only resumed when a model is attached.
        val list = suspendCoroutine<List<SupportItemWrapper>?> { continuation ->
            ExecutorHolder.dispatcher.launch {
                val helpModel = model as HelpModel? ?: return@launch
                val lang = Locale.getDefault().language
                // English locales search question_en; any other language, e.g. "fr", searches
                // question_in.
                val queryString = if (lang == "en") "question_en" else "question_in"
                var cursor : Cursor? = null
                val queryResult: List<SupportEntry> = try {
                    val result = mutableListOf<SupportEntry>()
                    // The query is bound to the ? argument and wrapped in %, so "pay" matches any
                    // question containing "pay".
                    cursor = ResellerDatabaseHelper.mDatabase.query(
                        "support_center_table",
                        null,
                        "$queryString like ?",
                        arrayOf("%${query}%"),
                        null,
                        null,
                        null
                    )
                    // moveToFirst is false on zero rows, so the loop is skipped; rows that
                    // readSupportItem turns into null are dropped.
                    if (cursor.moveToFirst()) {
                        do {
                            val supportItem = SupportTableHelper.readSupportItem(cursor)
                            supportItem?.let { result.add(supportItem) }
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                    result
                } catch (error: Throwable) {
                    // Any failure yields an empty list, after handleMissingTable sees the error
                    // and any opened cursor is closed.
                    SupportTableHelper.handleMissingTable(error)
                    error.printStackTrace()
                    cursor?.close()
                    emptyList()
                }
                // Keeps the first entry per key in cursor order, e.g. keys A, B, A give A, B.
                val distinctList = mutableListOf<SupportEntry>()
                queryResult.forEach { item ->
                    if (distinctList.none { it.key == item.key }) {
                        distinctList.add(item)
                    }
                }
                // sortedWith is stable, so entries the comparator ranks equal keep their cursor
                // order.
                val sortedList = distinctList.sortedWith(QuestionRelevanceComparator(helpModel, query, lang))
                val result = mutableListOf<SupportItemWrapper>()
                sortedList.forEach {
                    result.add(
                        SupportItemWrapper(it,
                            SupportItemWrapper.Level.FAQ,
                            false)
                    )
                }
                val resultItem = result.toList()
                // Only the top-ranked item starts checked.
                if (resultItem.isNotEmpty()) {
                    resultItem[0].checked = true
                    if (resultItem.size != 1) {
                        val last = resultItem[resultItem.size - 1]
                    }
                }
                continuation.resume(resultItem)
            }
        }
        // The view is read again after the search, so one detached meanwhile receives nothing.
        val view = getView() as HelpListView?
        view?.showItems(list ?: ArrayList())
    }
}
