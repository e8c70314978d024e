/*
 * Keeps the help-center FAQ table in SQLite in step with a versioned JSON file. When the config's
 * version is newer than the stored one, the JSON is downloaded into files, imported, and the
 * version is recorded. Otherwise the table is filled from the local file or the bundled asset only
 * if it is empty. isSyncing brackets the download and import, and dataLoaded caches success so
 * later calls return early.
 */
package app.support

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.text.TextUtils
import appcontext.AppContextHolder
import app.help.HelpConfigLoader
import prefs.NotificationPrefs
import app.support.database.ResellerDatabaseHelper as SupportDatabaseHelper
import app.support.database.SupportTableHelper
import com.fenreto.feature.support.util.HelpCenterData
import com.fenreto.feature.support.util.SupportEntry
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import download.DownloadListener
import download.DownloadTask
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

object SupportDataManager {

    // 同步的标记值，表示是否正在同步
    @JvmField
    var isSyncing = false
    @JvmField
    var dataLoaded = false


    /**
     * Lines are joined without newline characters. On an IOException, whatever was read so far is
     * returned, which may be an empty string.
     */
    fun readAssetData(context: Context): String {
        val result: StringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(InputStreamReader(assetManager.open("support_center_data.json")))
            var line = bf.readLine()
            while (line != null) {
                result.append(line)
                line = bf.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result.toString()
    }

    /**
     * Any exception while reading gives an empty string; the reader is closed on every path that
     * opened one.
     */
    @Throws(IOException::class)
    fun readFileText(file: File): String {
        val sb = StringBuffer()
        var reader: BufferedReader? = null
        try {
            val `is` = FileInputStream(file)
            val isr = InputStreamReader(`is`, "utf-8")
            reader = BufferedReader(isr)
            while (true) {
                val str = reader.readLine()
                if (str != null) {
                    sb.append(str)
                } else {
                    break
                }
            }
        } catch (ignored: Exception) {
            return ""
        } finally {
            reader?.close()
        }
        return sb.toString()
    }

    @Synchronized
    fun syncHelpCenter(): Boolean {
        // 仅比较当前线程是否为主线程，不做处理
        if (Looper.myLooper() == Looper.getMainLooper()) {
        }
        // The stored version defaults to 0, so any positive config version with a URL triggers the
        // first download. For example, a config version of 5 against a stored 3 downloads again.
        val config = HelpConfigLoader.buildHelpConfig()
        val storedVersion = NotificationPrefs.getLong("help_center_local_version", 0L)
        //判断是否有更新
        if (config.helpCenterVersion > storedVersion && !TextUtils.isEmpty(config.helpCenterUrl)) {
            isSyncing = true // 设置锁
            val builder = DownloadTask.Builder(
                config.helpCenterUrl,
                File(AppContextHolder.getContext().filesDir, "support_center_data.json")
            )
            builder.overwrite = true
            val task = DownloadTask(builder)
            task.listener = DownloadCallbackImpl()
            // 状态为 1 时执行任务，否则直接返回失败结果
            val result = if (task.state == 1) {
                task.execute()
            } else {
                task.finish(DownloadTask.DownloadResult(false, 5, "Task can't not restart"))
            }
            return if (result.isSuccess) {
                //更新版本号并插入数据
                if (importHelpCenterData()) {
                    NotificationPrefs.putLong("help_center_local_version", config.helpCenterVersion)
                    dataLoaded = true
                } else {
                    dataLoaded = false
                }
                isSyncing = false // 释放锁
                dataLoaded
            } else {
                dataLoaded = false
                isSyncing = false // 释放锁
                false
            }
        } else {
            // Returns early once a load has succeeded, without touching the table.
            if (dataLoaded) {
                return true
            }
            // An empty table is filled from the downloaded file or the bundled asset; a non-empty
            // one is taken as already loaded.
            if (SupportTableHelper.isTableEmpty()) {
                dataLoaded = importHelpCenterData()
            } else {
                dataLoaded = true
                return dataLoaded
            }
            return dataLoaded
        }
    }

    fun importHelpCenterData(): Boolean {
        var initData: List<SupportEntry>? = null
        try {
            val file =
                File(AppContextHolder.getContext().filesDir, "support_center_data.json")
            // The downloaded file wins when it exists and is not empty; otherwise the bundled
            // asset is used.
            val localData = if (file.exists() && file.length() > 0) {
                readFileText(file)
            } else {
                //本地没有文件下文本文件中读取
                readAssetData(AppContextHolder.getContext())
            }
            val moshi = Moshi.Builder().build()
            val listType = Types.newParameterizedType(
                MutableList::class.java,
                HelpCenterData::class.java
            )
            val ad = moshi.adapter<List<SupportEntry>>(listType)
            initData = ad.fromJson(localData)
        } catch (e: Throwable) {
            //数据加载失败
        }
        // When parsing fails, initData stays null and the table is left untouched.
        return if (initData != null) {
            try {
                // All old rows are cleared before inserting, so the table always holds one
                // import's data.
                SupportDatabaseHelper.mDatabase.delete(
                    "support_center_table", null, null
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Each row is inserted on its own, so one failing row does not stop the rest.
            for (entry in initData) {
                try {
                    SupportDatabaseHelper.mDatabase.insert(
                        "support_center_table",
                        null, ContentValues().apply {
                            put("question_id", entry.questionId)
                            put("answer_en", entry.answerEn)
                            put("answer_in", entry.answerIn)
                            put("question_cn", entry.questionCn)
                            put("question_en", entry.questionEn)
                            put("question_in", entry.questionIn)
                            put("sub_category_en", entry.subCategoryEn)
                            put("sub_category_in", entry.subCategoryIn)
                            put("sub_category_cn", entry.subCategoryCn)
                            put("top_category_en", entry.topCategoryEn)
                            put("top_category_in", entry.topCategoryIn)
                            put("top_category_cn", entry.topCategoryCn)
                            put(
                                "top_category_icon",
                                entry.topCategoryIcon
                            )
                            put("top_category_id", entry.topCategoryId)
                            put("sub_category_id", entry.subCategoryId)
                        })
                } catch (e: Throwable) {
                    // A missing table is created here so the rows after this one can be inserted.
                    if (e.message != null && e.message!!.contains("no such table: support_center_table")) {
                        val db: SQLiteDatabase = SupportDatabaseHelper.mDatabase
                        try {
                            db.execSQL(
                                "CREATE TABLE support_center_table(id INTEGER PRIMARY KEY AUTOINCREMENT,answer_en TEXT, answer_in TEXT, question_cn TEXT, question_en TEXT, question_in TEXT, sub_category_id TEXT, sub_category_en TEXT, sub_category_in TEXT, sub_category_cn TEXT, top_category_id TEXT, top_category_en TEXT, top_category_in TEXT, top_category_cn TEXT, top_category_icon TEXT, question_id TEXT);"
                            )
                        } catch (e1: Throwable) {
                            e1.printStackTrace()
                        }
                    }
                    e.printStackTrace()
                }
            }
            // Waits half a second, and then reports success only if the table now holds at least
            // one row.
            Thread.sleep(500)
            !SupportTableHelper.isTableEmpty()
        } else {
            //数据加载失败
            false
        }
    }


    /**
     * Only failure needs handling: deleting the partial file makes importHelpCenterData fall back
     * to the bundled asset.
     */
    internal class DownloadCallbackImpl : DownloadListener {
        override fun onSuccess(file: File) {

        }

        override fun onProgress(progress: Int) {

        }

        override fun onFailure(result: DownloadTask.DownloadResult) {
            //删除文件
            File(AppContextHolder.getContext().filesDir, "support_center_data.json").delete()
        }
    }

}
