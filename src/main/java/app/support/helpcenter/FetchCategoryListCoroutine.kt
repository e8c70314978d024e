/*
 * Builds the help-center category tree for HelpPresenter. A guard flag stops overlapping calls,
 * and a dispatcher coroutine waits for any running sync, syncs, reads every row of
 * support_center_table and resumes the caller with the tree. Rows become TOP wrappers per top
 * category, SUB wrappers per distinct sub and top pair, and FAQ wrappers per row, nested in that
 * order through children lists. The caller then clears the flag and shows the tree, or the error
 * text when it is empty.
 */
package app.support.helpcenter

import app.support.SupportDataManager
import app.support.database.ExecutorHolder
import app.support.database.ResellerDatabaseHelper as SupportDatabaseHelper
import app.support.database.SupportTableHelper
import com.fenreto.feature.support.util.SupportEntry
import com.fenreto.feature.support.data.SupportItemWrapper
import com.fenreto.feature.support.help_center.presenter.HelpPresenter
import feature.support.SupportListView
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun HelpPresenter.fetchCategoryList() {
    // A call made while another is running returns at once without touching the view.
    if (isSearching) {
        return
    }
    isSearching = true
    var error: String = String()
    // Each path resumes once; a null model resumes with null, so the caller shows an empty
    // message.
    val wrapper = suspendCoroutine<List<SupportItemWrapper>?> { continuation ->
        ExecutorHolder.dispatcher.launch {
            model?.let {
                // Wait until a running help-center sync has finished
                while (SupportDataManager.isSyncing) {
                    // Polls every two seconds, blocking the dispatcher thread while it waits.
                    Thread.sleep(2000)
                }
                // After resuming on a failed sync, the block returns so no query runs.
                if (!SupportDataManager.syncHelpCenter()) {
                    error = "data init failed"
                    continuation.resume(null)
                    return@launch
                }
                val originList = mutableListOf<SupportEntry>()
                var list: List<SupportEntry> = originList
                try {
                    SupportDatabaseHelper.mDatabase.query("support_center_table", null, null, null, null, null, null).use { c ->
                        if (c.moveToFirst()) {
                            do {
                                // In a do-while, continue jumps to the condition, so a row that
                                // reads as null is skipped and the cursor still advances.
                                val item = SupportTableHelper.readSupportItem(c) ?: continue
                                originList.add(item)
                            } while (c.moveToNext())
                        }
                    }
                    list = originList
                } catch (e: Throwable) {
                    e.printStackTrace()
                    val msg = e.message
                    // When the table is missing, it is created with the expected columns so later
                    // queries can succeed; the list stays empty either way.
                    if (msg != null && msg.contains("no such table: support_center_table")) {
                        val db = SupportDatabaseHelper.mDatabase
                        try {
                            db.execSQL("CREATE TABLE support_center_table(id INTEGER PRIMARY KEY AUTOINCREMENT,answer_en TEXT, answer_in TEXT, question_cn TEXT, question_en TEXT, question_in TEXT, sub_category_id TEXT, sub_category_en TEXT, sub_category_in TEXT, sub_category_cn TEXT, top_category_id TEXT, top_category_en TEXT, top_category_in TEXT, top_category_cn TEXT, top_category_icon TEXT, question_id TEXT);")
                        } catch (e2: Throwable) {
                            e2.printStackTrace()
                        }
                    }
                    list = emptyList()
                }
                // Build one TOP entry per top category and one SUB entry per (sub, top) category pair
                val wrapDataList = mutableListOf<SupportItemWrapper>()
                val topList = hashSetOf<String>()
                val allSubList = mutableListOf<SupportItemWrapper>()
                list.forEachIndexed { index, item ->
                    if (item.topCategoryId !in topList) {
                        // index == 0 sets the third argument only for the wrapper built from the
                        // very first row.
                        val wrap = SupportItemWrapper(item, SupportItemWrapper.Level.TOP, index == 0)
                        wrapDataList.add(wrap)
                        topList.add(item.topCategoryId)
                    }
                    // For example, rows (t1,s1), (t1,s1), (t1,s2) give one TOP t1 and the SUBs s1
                    // and s2.
                    if (allSubList.firstOrNull { sub -> sub.subCategoryId == item.subCategoryId && sub.topCategoryId == item.topCategoryId } == null) {
                        allSubList.add(SupportItemWrapper(item, SupportItemWrapper.Level.SUB_CATEGORY))
                    }
                }
                if (allSubList.isNotEmpty() && allSubList.size != 1) {
                    val last = allSubList[allSubList.size - 1]!!
                }
                // Attach every question as a CHILD of its sub category
                list.forEach { l ->
                    val childList = allSubList.filter { sub -> l.subCategoryId == sub.subCategoryId && l.topCategoryId == sub.topCategoryId }
                    // Because sub and top pairs are unique in allSubList, each row matches at most
                    // one SUB and appears once as an FAQ.
                    childList.forEach { child -> child.children.add(SupportItemWrapper(l, SupportItemWrapper.Level.FAQ)) }
                }
                // Attach sub categories to their top category; the first one of each top is checked
                allSubList.forEach { sub ->
                    wrapDataList.filter { top -> sub.topCategoryId == top.topCategoryId }.forEach {
                        // The first SUB attached to a TOP finds its children empty and is checked;
                        // in the example above, s1 is checked and s2 is not.
                        if (it.children.isEmpty()) {
                            sub.checked = true
                        }
                        it.children.add(sub)
                    }
                }
                // Clears the text so a successful build shows no error.
                error = String()
                continuation.resume(wrapDataList)
            } ?: continuation.resume(null)
        }
    }
    // Reset only after the block has resumed, so the guard covers the whole fetch.
    isSearching = false
    val realList = wrapper ?: emptyList<SupportItemWrapper>()
    // An empty tree, whether from no rows or from any failure, shows the error text, which is
    // empty after a successful but empty build.
    if (realList.isEmpty()) {
        (view as SupportListView?)?.showMessage(error)
    } else {
        (view as SupportListView?)?.showSearchResults(realList)
    }
}
