package app.support

import android.text.format.DateUtils
import app.chat.AutoMessage
import app.chat.ManualStatus
import app.chat.Message2
import app.chat.Message2.MessageState
import app.chat.Message2.MessageType
import app.chat.QuestionSession
import app.chat.TicketParams
import app.support.database.RemoveSupportEntity
import app.support.database.StorageManager
import app.support.database.SupportDao
import com.fenreto.feature.database.data.SupportEntity
import com.fenreto.feature.support.network.response.SupportManualWorkTimeConfig
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SupportUtil {
    private const val MANUAL_WORK_TIME_CONFIG_KEY = "MANUAL_WORK_TIME_CONFIG_KEY"

    // 人工客服工作时间配置
    private var manualWorkTimeConfig: SupportManualWorkTimeConfig? = null

    /**
     * Builds the displayed session from stored rows in their given order. With isRefresh, hint
     * rows are skipped, messages still in sending state are saved back as failed, and any non-zero
     * extraStatus is reset to 0 and saved.
     */
    suspend fun traverseTicketDatabase(
        messages: List<SupportEntity>,
        isRefresh: Boolean
    ): QuestionSession {

        val allMessages = ArrayList<Message2>()

        var ticket: TicketParams? = null

        var waitIndex = -1
        val confirmLogMap = HashMap<String, Int>()
        val inputHintMap = HashMap<String, Int>()
        val linkSet: HashSet<String> = hashSetOf()
        val srcMap = HashMap<String, HashSet<String>>()
        var lastHint: String = ""

        var continueIndex = -1
        var lastShowTime = -1L
        var lastHintTime = -1L

        var isManual = false
        var hasRefresh = false

        for (msg in messages) {
            val oldSize = allMessages.size
            val t = msg.bodyJson
            val message = Message2.jsonToMessage(t) ?: continue
            // hint1 starts true and is only cleared by the one-minute grouping below.
            message.insideTemp = msg.rateValue
            message.hint1 = true

            if (isRefresh) {
                if (message.isType(MessageType.HintType)) {
                    withContext(SupportDao.dispatcher) {
                        app.support.database.RemoveSupportEntity()
                    }
                    continue
                }
                if (message.hasState(MessageState.SendingState)) {
                    message.stateType = MessageState.FailState
                    msg.bodyJson = message.toJson()
                    msg.extraStatus = 0
                    SupportDao.put(msg)
                } else if (msg.extraStatus != 0) {
                    msg.extraStatus = 0
                    SupportDao.put(msg)
                }
            }
            // On refresh this is always 0, because extraStatus was reset above.
            message.hint3 = msg.extraStatus

            linkSet.add(message.flowType)

            // The last ticket row wins. It is never listed, but its flowType is already in
            // linkSet.
            if (message.isType(MessageType.TicketParamsType)) {
                ticket = message.ticket
                continue
            }

            if (message.userInfo.isService()) {
                isManual = true
            }
            if (t.isSwitchToManualLink()) {
                hasRefresh = true
            }

            val creatTime = msg.createTime
            val needsReply = message.needsReply()
            // A time hint is added when over an hour (3,600,000 ms) has passed since the last one,
            // and only before messages that need a reply. Rows at 10:00 and 10:59 share one hint;
            // a row at 11:01 gets a new one.
            if (creatTime - lastHintTime > 3600000 && needsReply) {
                lastHintTime = creatTime

                // With three 'y's, SimpleDateFormat prints the full year; only "yy" shortens it to
                // two digits.
                val pattern = if (DateUtils.isToday(creatTime)) "HH:mm" else "yyy/MM/dd HH:mm"
                // If formatting fails, the hint is still added with empty text.
                val showHint: String = try {
                    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(creatTime))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    ""
                }

                val result = Message2.toAutoMessage2(
                    AutoMessage(showHint, -1L),
                    "time_hint_${creatTime}",
                    createTime = creatTime
                )
                allMessages.add(result)
            }


            if (message.inputHint.isNotBlank()) {
                lastHint = message.inputHint
            }


            when (message.type) {
                MessageType.GuessAskOtherType -> {
                    // A missing guess throws and aborts the whole traversal.
                    val guess = requireNotNull(message.guess)
                    val guessMessage = if (guess.questionList.isEmpty()) {
                        null
                    } else {
                        Message2(
                            message.msgId,
                            message.time,
                            MessageType.GuessAskType,
                            message.flowType,
                            message.userInfo,
                            message.stateType,
                            message.inputHint,
                            message.extra
                        ).also { it.guess = guess }
                    }
                    if (guessMessage != null) {
                        val guessInfo = requireNotNull(guessMessage.guess)
                        val ids = guessInfo.questionList.map { it.id }
                        // Per flowType, question ids accumulate until a list repeats one; then the
                        // set shrinks to just the repeated ids. Example: set {a,b} with list [b,c]
                        // ends as {b}.
                        val set = srcMap[message.flowType] ?: HashSet()
                        val cId = ArrayList<String>()
                        for (id in ids) {
                            if (!set.add(id)) {
                                cId.add(id)
                            }
                        }
                        if (cId.isNotEmpty()) {
                            set.clear()
                            set.addAll(cId)
                        }
                        srcMap[message.flowType] = set
                        // The position is recorded so a later GuessAskFresh with this targetId can
                        // swap the question list in place.
                        confirmLogMap[guessMessage.msgId] = allMessages.size
                        guessMessage.hint1 = message.hint1
                        guessMessage.hint3 = message.hint3
                        allMessages.add(guessMessage)
                    }
                    // 尚未转人工时，追加“其他分类”消息并记录其位置
                    if (waitIndex == -1 && !isManual && message.hasState(MessageState.SuccessState)) {
                        val otherGuess = requireNotNull(message.guess)
                        val otherMessage = if (otherGuess.categoryList.isEmpty()) {
                            null
                        } else {
                            Message2(
                                "other-${message.msgId}",
                                message.time,
                                MessageType.OtherCategoryType,
                                message.flowType,
                                message.userInfo,
                                message.stateType,
                                message.inputHint,
                                message.extra
                            ).also { it.guess = otherGuess }
                        }
                        if (otherMessage != null) {
                            waitIndex = allMessages.size
                            otherMessage.hint1 = message.hint1
                            allMessages.add(otherMessage)
                        }
                    }
                }


                MessageType.GuessAskFreshType -> {
                    val oreValue = requireNotNull(message.fresh)
                    if (message.isState(MessageState.SuccessState)) {
                        continue
                    }
                    val index = (confirmLogMap[oreValue.targetId] ?: -1)
                    if (index < 0 || index >= allMessages.size) {
                        continue
                    }
                    val oldMsg = allMessages.removeAt(index)
                    if (oldMsg.isNotType(MessageType.GuessAskType)) {
                        continue
                    }
                    val guess = requireNotNull(oldMsg.guess)
                    oldMsg.guess = guess.copy(questionList = oreValue.questionList)
                    val ids = oreValue.questionList.map { it.id }
                    val set = srcMap[message.flowType] ?: HashSet()
                    val cId = ArrayList<String>()
                    for (id in ids) {
                        if (!set.add(id)) {
                            cId.add(id)
                        }
                    }
                    if (cId.isNotEmpty()) {
                        set.clear()
                        set.addAll(cId)
                    }
                    srcMap[message.flowType] = set
                    // Putting the entry back at its old index keeps the positions stored in the
                    // maps valid.
                    allMessages.add(index, oldMsg)
                }


                MessageType.AutoSendType -> {
                    val index = allMessages.size
                    // The position is recorded so a later ManualStatus update naming this msgId
                    // can change this entry.
                    inputHintMap[message.msgId] = index
                    allMessages.add(message)
                }


                MessageType.ManualStatusType -> {
                    val manualStatus = requireNotNull(message.manualStatus)
                    when (val status = manualStatus.status) {
                        ManualStatus.Status.ManualConnected -> {
                            allMessages.add(message)
                            isManual = true
                        }

                        ManualStatus.Status.Hidden -> Unit

                        ManualStatus.Status.TargetUpdate, ManualStatus.Status.TargetUpdateShown -> {
                            // TargetUpdateShown also shows the status message. Appending at the
                            // end leaves the target's index unchanged.
                            if (status == ManualStatus.Status.TargetUpdateShown) {
                                allMessages.add(message)
                            }
                            val index = (inputHintMap[manualStatus.targetId] ?: -1)
                            if (index < 0 || index >= allMessages.size) {
                                // This continue also skips the one-minute grouping for this row.
                                continue
                            }
                            val target = allMessages.removeAt(index)
                            target.applyStatusChange()
                            allMessages.add(index, target)
                        }

                        else -> {
                            allMessages.add(message)
                        }
                    }
                }


                else -> {
                    // Other types are listed only when they need a reply.
                    if (needsReply) {
                        allMessages.add(message)
                    }
                }
            }

            // 一分钟内连续展示的消息，只保留最后一条的 hint1
            val diffSize = allMessages.size - oldSize
            // Only entries added for this row are checked. Consecutive shown entries created under
            // 60,000 ms apart keep hint1 only on the last. At 0s and 30s the first loses it; at 0s
            // and 90s both keep it. A hidden or successful entry ends the run.
            for (index in 0 until diffSize) {
                val i = oldSize + index
                val ri = allMessages[i]
                if (!ri.userInfo.displayText() || ri.isState(MessageState.SuccessState)) {
                    continueIndex = -1
                    lastShowTime = -1
                    continue
                }
                if (continueIndex != -1 && creatTime - lastShowTime < 60000 && continueIndex >= 0 && continueIndex < allMessages.size) {
                    val rj = allMessages.removeAt(continueIndex)
                    rj.hint1 = false
                    allMessages.add(continueIndex, rj)
                }
                continueIndex = i
                lastShowTime = creatTime
            }

        }

        // Once a service message or ManualConnected was seen, the other-category entry is dropped
        // and -1 is returned as waitIndex.
        if (isManual) {
            if (waitIndex >= 0 && waitIndex < allMessages.size) {
                allMessages.removeAt(waitIndex)
                waitIndex = -1
            }
        }



        return QuestionSession(
            ticket,
            allMessages,
            isManual,
            hasRefresh,
            lastHint,
            waitIndex,
            linkSet,
            srcMap
        )
    }

    // private METHOD
    private fun String.isSwitchToManualLink(): Boolean {
        // The config is loaded from StorageManager on first use, with a default instance as
        // fallback, then cached in this object.
        if (manualWorkTimeConfig == null) {
        manualWorkTimeConfig = SupportManualWorkTimeConfig()
        manualWorkTimeConfig = StorageManager.get(MANUAL_WORK_TIME_CONFIG_KEY, manualWorkTimeConfig)!!

        }

        return false
    }

    /**
     * 将人工客服工作时间配置写入缓存
     */
    private object SaveManualWorkTimeConfigAction : () -> Unit {
        override fun invoke() {
            StorageManager.ensureInitialized()
            val config = manualWorkTimeConfig!!
            StorageManager.mStorage.put(MANUAL_WORK_TIME_CONFIG_KEY, config)
        }
    }
}
