/*
 * Tracks per-ticket help events and decides when to offer manual customer service. Event counts
 * sit in three in-memory maps (consecutive, cumulative, custom) that hold one ticket at a time.
 * loadEventMaps loads all three maps together, and saveEventMap writes each one back under keys
 * such as consecutive_embedded_key_<id>. recordEmbeddedEvent updates the maps through
 * throttleByTime, whose expiry table is shared across tickets and stored under TIME_RECORD_KEY. It
 * then asks checkShowManualButton, which puts the counts into a configured script formula and
 * evaluates it. resolveTicketAction separately turns per-ticket storage counters into a
 * TicketAction once a type's threshold is reached.
 */
package com.fenreto.feature.support.util

import android.text.TextUtils
import app.chat.FormulasResult
import app.support.database.StorageManager
import app.help.HelpConfigLoader
import app.support.ContactCounterUpdater
import app.support.CounterUpdater
import app.support.ScriptEvaluator
import app.support.TagCounterUpdater
import com.fenreto.lib.dataStorage.data.NIPStorageData
import com.fenreto.lib.dataStorage.data.StorageDataLong
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

object ManualCustomerService {

    /**
     * Holds only the loaded ticket's counts, keyed label_key.
     */
    var consecutiveEvents = ConcurrentHashMap<String, Long>() // 先后量
    var cumulativeEvents = ConcurrentHashMap<String, Long>()// 累积量
    var customEvents = ConcurrentHashMap<String, Long>() // 自定义量
    /**
     * Maps id_key to an expiry time in epoch milliseconds.
     */
    var timeRecords = ConcurrentHashMap<String, Long>() // 限流识别记录表
    /**
     * The getters reload all maps whenever a different id is requested.
     */
    var lastTicketId = "" // 记录上一个ticketId

    /**
     * Returns false for an empty id, otherwise the Boolean from checkShowManualButton; a null or
     * negative time makes throttleByTime report false.
     */
    suspend fun recordEmbeddedEvent(
        id: String,
        eventType: EmbeddedEventType,
        key: String = "",
        time: Long? = -1,
    ): Any {
        if (id.isEmpty()) return false

        // 动态计算累积/先后量
        when (eventType.group) {
            1 -> { // 先后量
                consecutiveEvents = getConsecutiveEvents(id)
                // eventKey matches any entry of this type, while subKey matches only the entry
                // with this key.
                val eventKey = eventType.label + "_"
                val subKey = eventType.label + "_" + key
                // When the map is empty, the first event is stored as 1 directly, with no
                // throttling.
                if (consecutiveEvents.isNotEmpty()) {
                    var lastKey = ""
                    val tempList = ArrayList<EmbeddedEventType>()
                    // Paired types exclude each other: a same-question click clears change and
                    // classification entries, and either of those clears same-question clicks.
                    when (eventType) {
                        EmbeddedEventType.EmbeddedSameQuestionClick -> {
                            tempList.add(EmbeddedEventType.EmbeddedChangeQuestion)
                            tempList.add(EmbeddedEventType.EmbeddedQuestionClassification)
                        }

                        EmbeddedEventType.EmbeddedQuestionClassification -> {
                            tempList.add(EmbeddedEventType.EmbeddedSameQuestionClick)
                        }

                        EmbeddedEventType.EmbeddedChangeQuestion -> {
                            tempList.add(EmbeddedEventType.EmbeddedSameQuestionClick)
                        }

                        else -> {}
                    }
                    val removeList = arrayListOf<String>()
                    // The scan records the entry of the same type with a different key and queues
                    // every paired-type entry for removal.
                    for (entry in consecutiveEvents) {
                        //如果存在同一类型的数据且条件发生变化
                        if (entry.key.contains(eventKey) && entry.key != subKey) {
                            // Only the last such key is kept. Example: with
                            // EmbeddedChangeQuestion_a and EmbeddedSameQuestionClick_x stored, an
                            // EmbeddedChangeQuestion event keyed b removes _a as lastKey and _x as
                            // a paired entry.
                            lastKey = entry.key
                            continue
                        }
                        tempList.forEach { name ->
                            if (entry.key.contains(name.label + "_")) {
                                removeList.add(entry.key)
                            }
                        }
                    }
                    removeList.forEach {
                        consecutiveEvents.remove(it)
                    }
                    if (!TextUtils.isEmpty(lastKey)) {
                        consecutiveEvents.remove(lastKey!!)
                    }
                    // The throttle outcome is handed to TagCounterUpdater(subKey); this method
                    // does not itself increment the count.
                    throttleByTime(id, subKey, time ?: -1, TagCounterUpdater(subKey))
                } else {
                    consecutiveEvents[subKey] = 1
                }
                // The pruned map is saved even when throttling reported false.
                saveEventMap(id, "consecutive_embedded_key", consecutiveEvents)
            }

            else -> { // 累积量
                // Cumulative entries are never pruned; they are only reloaded if needed, throttled
                // per label_key and saved.
                cumulativeEvents = getCumulativeEvents(id)
                val cKey = eventType.label + "_" + key
                throttleByTime(id, cKey, time ?: -1, ContactCounterUpdater(cKey))
                saveEventMap(id, "cumulative_embedded_key", cumulativeEvents)
            }
        }

        val r = checkShowManualButton(id)
        return r
    }

    /**
     * Returns None for an empty ticketId or a count below threshold. Otherwise it resets the
     * reached counter to 0 and returns SendManualText for Useless or FaqQuestion, or RefreshUi for
     * QuestionClassification.
     */
    fun resolveTicketAction(
        ticketId: String,
        type: ManualTicketType,
        time: Long? = -1
    ): TicketAction {
        var action = TicketAction.None
        if (ticketId.isEmpty()) return action

        val eventKey = type.label + "_" + ticketId

        throttleByTime(ticketId, eventKey, time ?: -1, CounterUpdater(eventKey))
        // Zeroing every other kind-1 counter means kind-1 counts only build up over an unbroken
        // run of one type; a Useless call zeroes both kind-1 counters.
        ManualTicketType.values().forEach {
            if (it.kind == 1 && it != type) {
                val nKey = it.label + "_" + ticketId
                StorageManager.getInstance().putLong(nKey, 0)
            }
        }

        val sUseless = TicketAction.SendManualText

        val storeKey = type.label + "_" + ticketId
        if (type.threshold > 0) {
            // Example: FaqQuestion has threshold 3, so a stored FaqQuestion_T of 3 or more is
            // reset to 0 and yields SendManualText.
            if (StorageManager.getInstance().getLong(storeKey) >= type.threshold) {
                when (type) {
                    ManualTicketType.Useless -> {
                        StorageManager.getInstance().putLong(storeKey, 0)
                        action = sUseless
                    }

                    ManualTicketType.QuestionClassification -> {
                        StorageManager.getInstance().putLong(storeKey, 0)
                        action = TicketAction.RefreshUi
                    }

                    ManualTicketType.FaqQuestion -> {
                        StorageManager.getInstance().putLong(storeKey, 0)
                        action = sUseless
                    }
                }
            }
        }
        return action
    }

    //检查是否满足设定的模式
    suspend fun checkShowManualButton(ticketId: String): Boolean {
        // A ticket already flagged has_show_ skips formula evaluation entirely.
        if (StorageManager.getInstance().getBoolean("has_show_$ticketId")) {
            return true
        }
        // Parameter names prefix each stored key with its map, e.g.
        // consecutive_EmbeddedChangeQuestion_a; each getter may reload all maps when the ticket
        // changed.
        val params = HashMap<String, String>()
        getConsecutiveEvents(ticketId).forEach {
            params["consecutive_${it.key}"] = it.value.toString()
        }
        getCumulativeEvents(ticketId).forEach {
            params["cumulative_${it.key}"] = it.value.toString()
        }
        getCustomEvents(ticketId).forEach {
            params["custom_${it.key}"] = it.value.toString()
        }

        var formulas = HelpConfigLoader.buildHelpConfig().embeddedConfig.embeddedJsFuncStr
        // With no recorded events at all, the result is false with code -1 and nothing is
        // evaluated.
        val factor = if (params.isEmpty()) {
            FormulasResult(false, -1, "params is empty")
        } else {
            try {
                // The lookarounds replace whole identifiers only, so custom_a is untouched inside
                // custom_ab; quoting keeps key and value text from acting as regex syntax.
                params.forEach { (key, value) ->
                    formulas = Pattern.compile("(?<![a-zA-Z_0-9\$])" + Pattern.quote(key) + "(?![a-zA-Z_0-9\$])")
                        .matcher(formulas).replaceAll(Matcher.quoteReplacement(value))
                }
                // 公式中剩余未赋值的变量按 0 处理
                val matcher = Pattern.compile("[a-zA-Z_\$][a-zA-Z_0-9\$]*").matcher(formulas)
                val sb = StringBuffer()
                while (matcher.find()) {
                    val group = matcher.group()
                    val next = formulas.substring(matcher.end()).trimStart().firstOrNull()
                    val prev = formulas.substring(0, matcher.start()).trimEnd().lastOrNull()
                    // Literals, function names and member access survive. Example: x > 1 &&
                    // Math.max(a, 2) > 0 becomes 0 > 1 && Math.max(0, 2) > 0.
                    val keep = group == "true" || group == "false" || next == '(' || next == '.' || prev == '.'
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(if (keep) group else "0"))
                }
                matcher.appendTail(sb)
                formulas = sb.toString()
                // A non-Boolean or null engine result throws on the cast and lands in the catch.
                FormulasResult(ScriptEvaluator.scriptEngine.eval(formulas) as Boolean, 0, "")
            } catch (e: Exception) {
                // Failures become result false, code -2, with the stack trace as message.
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                pw.flush()
                FormulasResult(false, -2, "there has a error happend:\n" + sw.toString())
            }
        }
        val r = if (factor.result) {
            true
        } else {
            // A false or failed formula still returns true once markDurationActive has set
            // duration_ for this ticket.
            StorageManager.getInstance().getBoolean("duration_$ticketId")
        }
        return r
    }


    // 按 duration 限流，callback 返回本次是否通过
    fun throttleByTime(id: String, key: String, duration: Long, callback: (Boolean) -> Unit) {
        // Example: resolveTicketAction on ticket T1 for FaqQuestion gives T1_FaqQuestion_T1.
        val tKey = "${id}_$key"

        // Callers pass -1 for a null or default time, which reports false without reading or
        // writing any record.
        if (duration < 0) {
            return callback(false)
        }
        // The table is loaded from storage only while the in-memory copy is empty, so it acts as a
        // cache shared by every ticket.
        if (timeRecords.isEmpty()) {
            StorageManager.getInstance().getMap("TIME_RECORD_KEY", String::class, StorageDataLong::class)
                .forEach { (key, data) ->
                    timeRecords[key] = data.data
                }
        }
        if (timeRecords.containsKey(tKey)) {
            // A key is blocked while now is at or before its expiry. Example: duration 5000
            // recorded at 1000 blocks through 6000 and passes from 6001, which sets a new expiry.
            if (System.currentTimeMillis() <= timeRecords[tKey]!!) {
                callback(false)
            } else {
                if (duration >= 0) {
                    timeRecords[tKey] = System.currentTimeMillis() + duration
                } else {
                    timeRecords.remove(tKey)
                }
                callback(true)
            }
        } else {
            if (duration >= 0) {
                timeRecords[tKey] = System.currentTimeMillis() + duration
                callback(true)
            } else {
                timeRecords.remove(tKey)
                callback(false)
            }
        }
        // The whole table is rewritten on every call that reaches this point.
        StorageManager.getInstance().putMap("TIME_RECORD_KEY",
                timeRecords.mapValuesTo(HashMap()) { h ->
                    StorageDataLong(h.value)
                },)
    }

    /**
     * Sets one custom count to 0 and saves the custom map. The matching throttle record is dropped
     * in memory only, until throttleByTime next rewrites storage.
     */
    fun resetCustomEvent(ticketId: String, key: String) {
        customEvents = getCustomEvents(ticketId)
        customEvents[key] = 0
        saveEventMap(ticketId, "custom_embedded_key", customEvents)
        val tKey = "${ticketId}_$key"
        timeRecords.remove(tKey)
    }
    /**
     * All three getters share lastTicketId. Requesting another ticket, or an empty map, reloads
     * all three maps and discards unsaved changes in the others.
     */
    fun getConsecutiveEvents(id:String):ConcurrentHashMap<String, Long> {
        if (consecutiveEvents.isEmpty() || lastTicketId != id) {
            loadEventMaps(id)
        }
        lastTicketId = id
        return consecutiveEvents
    }
    fun getCumulativeEvents(id:String):ConcurrentHashMap<String, Long> {
        if (cumulativeEvents.isEmpty() || lastTicketId != id) {
            loadEventMaps(id)
        }
        lastTicketId = id
        return cumulativeEvents
    }
    fun getCustomEvents(id:String):ConcurrentHashMap<String, Long> {
        if (customEvents.isEmpty() || lastTicketId != id) {
            loadEventMaps(id)
        }
        lastTicketId = id
        return customEvents
    }

    fun isSent(ticketId: String): Boolean {
        return StorageManager.getInstance().getBoolean("send_$ticketId")
    }

    /**
     * Sets the send_ flag that isSent reads.
     */
    fun markSentIfAbsent(ticketId: String): Boolean {
        return StorageManager.getInstance().putBoolean("send_$ticketId", true)
    }

    /**
     * Sets the flag that checkShowManualButton falls back on when its formula is false.
     */
    fun markDurationActive(ticketId: String): Boolean {
        return StorageManager.getInstance().putBoolean("duration_$ticketId", true)
    }

    fun loadEventMaps(id: String) {
        val eventKey = "cumulative_embedded_key_$id"
        val eventKey2 = "consecutive_embedded_key_$id"
        val eventKey3 = "custom_embedded_key_$id"
        // The maps are cleared in place, so references returned earlier by the getters now show
        // the new ticket's data.
        cumulativeEvents.clear()
        consecutiveEvents.clear()
        customEvents.clear()
        StorageManager.getInstance().getMap(eventKey, String::class, StorageDataLong::class).let {
            it.forEach { (key, f) ->
                cumulativeEvents[key] = f.data
            }
        }
        StorageManager.getInstance().getMap(eventKey2, String::class, StorageDataLong::class).let {
            it.forEach { (key, f) ->
                consecutiveEvents[key] = f.data
            }
        }
        StorageManager.getInstance().getMap(eventKey3, String::class, StorageDataLong::class).let {
            it.forEach { (key, f) ->
                customEvents[key] = f.data
            }
        }
    }

    fun saveEventMap(
        id: String,
        key: String,
        map: ConcurrentHashMap<String, Long>
    ) {
        // Example: consecutive_embedded_key_T1, the same name loadEventMaps reads; values are
        // wrapped in StorageDataLong.
        val eventKey = "${key}_${id}"
        StorageManager.getInstance().putMap(eventKey, map.mapValuesTo(HashMap()) { h ->
            StorageDataLong(h.value)
        })
    }

    class MapStorageData : NIPStorageData() {

    }
}
