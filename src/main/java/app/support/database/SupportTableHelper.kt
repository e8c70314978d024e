/*
 * Maps rows of the SQLite table support_center_table to SupportEntry objects and keeps that table
 * present. All work goes through the shared ResellerDatabaseHelper.mDatabase handle. isTableEmpty
 * queries the table, and if that query fails because the table is missing, handleMissingTable
 * calls createTable, so the next query finds an empty table. readSupportItem only reads the row
 * the caller's cursor already points at.
 */
package app.support.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.fenreto.feature.support.util.SupportEntry

object SupportTableHelper {

// Recreates the table when a query failed because it does not exist.
fun handleMissingTable(e: Throwable) {
    // The match is on SQLite's error text, with the table name written out rather than taken from
    // Contract.TABLE_NAME, so renaming the table means changing both. Any other failure, or a null
    // message, does nothing.
    if (e.message?.contains("no such table: support_center_table") == true) {
        createTable(ResellerDatabaseHelper.mDatabase)
    }
}

/**
 * Returns null, not a partial entry, when the cursor lacks any of the fifteen Contract columns. It
 * never moves the cursor or closes it.
 */
fun readSupportItem(query: Cursor): SupportEntry? {
    val questionIdIndex = query.getColumnIndex(Contract.QUESTION_ID)
    val answerEnIndex = query.getColumnIndex(Contract.ANSWER_EN)
    val answerInIndex = query.getColumnIndex(Contract.ANSWER_IN)
    val questionCnIndex = query.getColumnIndex(Contract.QUESTION_CN)
    val questionEnIndex = query.getColumnIndex(Contract.QUESTION_EN)
    val questionInIndex = query.getColumnIndex(Contract.QUESTION_IN)
    val subCategoryEnIndex = query.getColumnIndex(Contract.SUB_CATEGORY_EN)
    val subCategoryInIndex = query.getColumnIndex(Contract.SUB_CATEGORY_IN)
    val subCategoryCnIndex = query.getColumnIndex(Contract.SUB_CATEGORY_CN)
    val subCategoryIdIndex = query.getColumnIndex(Contract.SUB_CATEGORY_ID)
    val topCategoryEnIndex = query.getColumnIndex(Contract.TOP_CATEGORY_EN)
    val topCategoryInIndex = query.getColumnIndex(Contract.TOP_CATEGORY_IN)
    val topCategoryCnIndex = query.getColumnIndex(Contract.TOP_CATEGORY_CN)
    val topCategoryIconIndex = query.getColumnIndex(Contract.TOP_CATEGORY_ICON)
    val topCategoryIdIndex = query.getColumnIndex(Contract.TOP_CATEGORY_ID)
    // getColumnIndex gives -1 for an absent column, so one missing name, for example a projection
    // without top_category_icon, makes the whole row unreadable.
    if (questionIdIndex < 0 || answerEnIndex < 0 || answerInIndex < 0 || questionCnIndex < 0 || subCategoryIdIndex < 0 ||
        questionEnIndex < 0 || questionInIndex < 0 || subCategoryEnIndex < 0 || subCategoryInIndex < 0 || subCategoryCnIndex < 0 ||
        topCategoryEnIndex < 0 || topCategoryInIndex < 0 || topCategoryCnIndex < 0 || topCategoryIconIndex < 0 || topCategoryIdIndex < 0
    ) return null
    // Reads the current row only, so the caller must first move the cursor onto a row, for example
    // with moveToNext.
    val questionId = query.getString(questionIdIndex)
    val answerEn = query.getString(answerEnIndex)
    val answerIn = query.getString(answerInIndex)
    val questionCn = query.getString(questionCnIndex)
    val questionEn = query.getString(questionEnIndex)
    val questionIn = query.getString(questionInIndex)
    val subCategoryEn = query.getString(subCategoryEnIndex)
    val subCategoryIn = query.getString(subCategoryInIndex)
    val subCategoryCn = query.getString(subCategoryCnIndex)
    val subCategoryId = query.getString(subCategoryIdIndex)
    val topCategoryEn = query.getString(topCategoryEnIndex)
    val topCategoryIn = query.getString(topCategoryInIndex)
    val topCategoryIcon = query.getString(topCategoryIconIndex)
    val topCategoryId = query.getString(topCategoryIdIndex)
    val topCategoryCn = query.getString(topCategoryCnIndex)

    // The values are copied out before this point, so the returned entry stays usable after the
    // cursor is closed.
    return object : SupportEntry {
        override fun getQuestionId(): String {
            return questionId
        }


        // Two entries are equal when questionId, subCategoryEn and topCategoryEn all match. The
        // same question filed under another category therefore counts as a different entry.
        override fun equals(other: Any?): Boolean {
            return if (other != null && other is SupportEntry) {
                other.questionId == questionId && other.subCategoryEn == subCategoryEn && other.topCategoryEn == topCategoryEn
            } else super.equals(other)
        }

        // Hashing questionId alone agrees with equals, because equal entries always share a
        // questionId. Entries that differ only in category share a hash bucket.
        override fun hashCode(): Int {
            return questionId.hashCode()
        }

        override fun getAnswerEn(): String {
            return answerEn
        }

        override fun getAnswerIn(): String {
            return answerIn
        }

        override fun getQuestionCn(): String {
            return questionCn
        }

        override fun getQuestionEn(): String {
            return questionEn
        }

        override fun getQuestionIn(): String {
            return questionIn
        }

        override fun getSubCategoryEn(): String {
            return subCategoryEn
        }

        override fun getSubCategoryIn(): String {
            return subCategoryIn
        }

        override fun getSubCategoryCn(): String {
            return subCategoryCn
        }

        override fun getSubCategoryId(): String {
            return subCategoryId
        }

        override fun getTopCategoryEn(): String {
            return topCategoryEn
        }

        override fun getTopCategoryIn(): String {
            return topCategoryIn
        }

        override fun getTopCategoryIcon(): String {
            return topCategoryIcon
        }

        override fun getTopCategoryId(): String {
            return topCategoryId
        }

        override fun getTopCategoryCn(): String {
            return topCategoryCn
        }
    }
}

fun isTableEmpty(): Boolean {
    return try {
        // All columns and all rows are selected just to count them. use closes the cursor on both
        // the normal path and the error path.
        ResellerDatabaseHelper.mDatabase.query(
            Contract.TABLE_NAME,
            null,
            null,
            null,
            null,
            null,
            null
        )
            .use { cursor ->
                cursor.count == 0
            }
    } catch (e: Throwable) {
        // Any failure reports the table as empty. If the table was missing it is created first, so
        // a caller that refills an empty table can go ahead.
        handleMissingTable(e)
        e.printStackTrace()
        true
    }
}

/**
 * Column names shared by createTable and readSupportItem. The table's own id column is not listed
 * here.
 */
object Contract {
    const val TABLE_NAME: String = "support_center_table"
    const val QUESTION_ID: String = "question_id"
    const val ANSWER_EN: String = "answer_en"
    const val ANSWER_IN: String = "answer_in"
    const val QUESTION_CN: String = "question_cn"
    const val QUESTION_EN: String = "question_en"
    const val QUESTION_IN: String = "question_in"
    const val SUB_CATEGORY_EN: String = "sub_category_en"
    const val SUB_CATEGORY_IN: String = "sub_category_in"
    const val SUB_CATEGORY_CN: String = "sub_category_cn"
    const val SUB_CATEGORY_ID: String = "sub_category_id"
    const val TOP_CATEGORY_EN: String = "top_category_en"
    const val TOP_CATEGORY_IN: String = "top_category_in"
    const val TOP_CATEGORY_CN: String = "top_category_cn"
    const val TOP_CATEGORY_ICON: String = "top_category_icon"
    const val TOP_CATEGORY_ID: String = "top_category_id"
}

fun createTable(sqLiteDatabase: SQLiteDatabase) {
    try {
        // The columns are declared in a different order from Contract, which is harmless because
        // readSupportItem looks columns up by name. The id column is the only one added beyond the
        // Contract names.
        sqLiteDatabase.execSQL(
            "CREATE TABLE " + Contract.TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    Contract.ANSWER_EN + " TEXT, " +
                    Contract.ANSWER_IN + " TEXT, " +
                    Contract.QUESTION_CN + " TEXT, " +
                    Contract.QUESTION_EN + " TEXT, " +
                    Contract.QUESTION_IN + " TEXT, " +
                    Contract.SUB_CATEGORY_ID + " TEXT, " +
                    Contract.SUB_CATEGORY_EN + " TEXT, " +
                    Contract.SUB_CATEGORY_IN + " TEXT, " +
                    Contract.SUB_CATEGORY_CN + " TEXT, " +
                    Contract.TOP_CATEGORY_ID + " TEXT, " +
                    Contract.TOP_CATEGORY_EN + " TEXT, " +
                    Contract.TOP_CATEGORY_IN + " TEXT, " +
                    Contract.TOP_CATEGORY_CN + " TEXT, " +
                    Contract.TOP_CATEGORY_ICON + " TEXT, " +
                    Contract.QUESTION_ID + " TEXT" + ");"
        )
    } catch (e: Throwable) {
        // The statement has no IF NOT EXISTS, so running it on an existing table makes execSQL
        // throw. The error ends up here, where it is printed and dropped.
        e.printStackTrace()
    }
}
}
