/*
 * Manages the app's SQLite file with two tables: one keyed by a single text id, and one with an
 * autoincrement id and fifteen text columns. The helper is a singleton object, so its constructor
 * reads the app context when the object is first touched. The const names are inlined and do not
 * trigger that. Fresh installs get both tables from onCreate, while files at version 1 or lower
 * gain the support table in onUpgrade.
 */
package app.support.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import appcontext.AppContextHolder

private const val DATABASE_VERSION = 2

object ResellerDatabaseHelper :
    SQLiteOpenHelper(
        AppContextHolder.getContext(),
        "nip_reseller_database",
        null,
        DATABASE_VERSION
    ) {

    /**
     * Opened once, on first read, with write-ahead logging turned on; later reads return the same
     * connection.
     */
    val mDatabase: SQLiteDatabase by lazy {
        writableDatabase.apply {
            enableWriteAheadLogging()
        }
    }

    @SuppressLint("LogConditional")
    override fun onCreate(db: SQLiteDatabase) {
        Log.i("DataBaseHelp", "create DB")
        // Each table is created in its own runCatching, so a failure in one is printed and the
        // other is still attempted.
        runCatching {
            db.execSQL(
                "CREATE TABLE $TABLE_NOTIFICATION("
                        + "$ML_ID TEXT PRIMARY KEY"
                        + ");"
            )
        }.onFailure {
            it.printStackTrace()
        }

        runCatching {
            // This statement must match the one in onUpgrade, or upgraded and fresh databases end
            // up with different columns.
            db.execSQL(
                "CREATE TABLE $TABLE_SUPPORT_CENTER("
                        + "$ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "$ANSWER_EN TEXT, "
                        + "$ANSWER_IN TEXT, "
                        + "$QUESTION_CN TEXT, "
                        + "$QUESTION_EN TEXT, "
                        + "$QUESTION_IN TEXT, "
                        + "$SUB_CATEGORY_ID TEXT, "
                        + "$SUB_CATEGORY_EN TEXT, "
                        + "$SUB_CATEGORY_IN TEXT, "
                        + "$SUB_CATEGORY_CN TEXT, "
                        + "$TOP_CATEGORY_ID TEXT, "
                        + "$TOP_CATEGORY_EN TEXT, "
                        + "$TOP_CATEGORY_IN TEXT, "
                        + "$TOP_CATEGORY_CN TEXT, "
                        + "$TOP_CATEGORY_ICON TEXT, "
                        + "$QUESTION_ID TEXT"
                        + ");"
            )
        }.onFailure {
            it.printStackTrace()
        }

    }

    /**
     * Left empty so that opening a file from a newer version keeps its data, instead of
     * SQLiteOpenHelper's default of throwing.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @SuppressLint("LogConditional")
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i("DataBaseHelp", "oldVersion=$oldVersion , newVersion = $newVersion")
        // Example: a version 1 file opened with DATABASE_VERSION 2 takes this branch and gains the
        // support table. If that table already exists, the error is printed and the upgrade still
        // completes.
        if (oldVersion <= 1) {
            runCatching {
                db.execSQL(
                    "CREATE TABLE $TABLE_SUPPORT_CENTER("
                            + "$ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "$ANSWER_EN TEXT, "
                            + "$ANSWER_IN TEXT, "
                            + "$QUESTION_CN TEXT, "
                            + "$QUESTION_EN TEXT, "

                            + "$QUESTION_IN TEXT, "
                            + "$SUB_CATEGORY_ID TEXT, "
                            + "$SUB_CATEGORY_EN TEXT, "
                            + "$SUB_CATEGORY_IN TEXT, "
                            + "$SUB_CATEGORY_CN TEXT, "
                            + "$TOP_CATEGORY_ID TEXT, "

                            + "$TOP_CATEGORY_EN TEXT, "
                            + "$TOP_CATEGORY_IN TEXT, "
                            + "$TOP_CATEGORY_CN TEXT, "
                            + "$TOP_CATEGORY_ICON TEXT, "
                            + "$QUESTION_ID TEXT"
                            + ");"
                )
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    const val TABLE_NOTIFICATION = "push_table"
    const val ML_ID = "p_id"

    const val TABLE_SUPPORT_CENTER = "support_center_table"

    const val ID = "id"
    const val ANSWER_IN = "answer_in"
    const val ANSWER_EN = "answer_en"
    const val QUESTION_CN = "question_cn"
    const val QUESTION_EN = "question_en"

    const val QUESTION_IN = "question_in"
    const val SUB_CATEGORY_ID = "sub_category_id"
    const val SUB_CATEGORY_EN = "sub_category_en"
    const val SUB_CATEGORY_IN = "sub_category_in"
    const val SUB_CATEGORY_CN = "sub_category_cn"
    const val TOP_CATEGORY_ID = "top_category_id"

    const val TOP_CATEGORY_EN = "top_category_en"
    const val TOP_CATEGORY_IN = "top_category_in"
    const val TOP_CATEGORY_CN = "top_category_cn"
    const val TOP_CATEGORY_ICON = "top_category_icon"
    const val QUESTION_ID = "question_id"
}
