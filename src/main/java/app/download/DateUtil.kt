/*
 * Computes local midnight in epoch milliseconds. getStartOfToday does it by formatting the current
 * time and parsing it back. getStartOfDay truncates a given instant in the system zone, using
 * java.time on API 26+ and the threetenbp backport below that. If getStartOfDay fails it returns
 * 0, and its result is never negative.
 */
package app.download

import android.annotation.SuppressLint
import android.os.Build
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

@SuppressLint("SimpleDateFormat")
object DateUtil {
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd,HH:mm:ss")

    fun getStartOfToday(): Long {
        // The date-only pattern drops the time of day, so 14:30 on some day parses back as 00:00
        // of that day.
        return SimpleDateFormat("MM/dd/yy").run { parse(format(System.currentTimeMillis())).time }
    }

    fun getStartOfDay(timestamp: Long): Long = (try {
        if (Build.VERSION.SDK_INT >= 26) {
            ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault())
                .truncatedTo(ChronoUnit.DAYS)
                .toInstant()
                .toEpochMilli()
        } else {
            val instantV = org.threeten.bp.Instant.ofEpochMilli(timestamp)
            val zoneV = org.threeten.bp.ZoneId.systemDefault()
            org.threeten.bp.ZonedDateTime.ofInstant(instantV, zoneV)
                .truncatedTo(org.threeten.bp.temporal.ChronoUnit.DAYS)
                .toInstant()
                .toEpochMilli()
        }
    } catch (ignore: Throwable) {
        // no startOfDay
        0L
    }).coerceAtLeast(0L)
}
