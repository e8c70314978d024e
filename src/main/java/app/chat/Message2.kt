/*
 * Models one chat message as a fixed header (id, time, type, flow, sender, state, input hint, next
 * id) plus a set of nullable payload fields. The factories fill only the payload field that
 * matches the type. The companion's builders create a message of a given type and attach its
 * payload. fromJson parses the JSON that toJson writes, checks the header and the payload for that
 * type, and hands both to the same builders, returning null when anything is missing or malformed.
 * getDisplayText flattens a message into plain text by type, needsReply decides from the type and
 * payload, and applyText derives a spannable for text messages that exists only in memory.
 */
package app.chat

import android.text.SpannableStringBuilder
import app.html.HtmlSpanner
import app.resources.R.string as StringRes
import app.support.SupportUtil
import appcontext.AppContextHolder
import io.noties.markwon.image.AsyncDrawableSpan as LinkSpan
import io.noties.markwon.core.spans.LinkSpan as TabSpan
import app.extra.MessageExtra
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor supplies the header values. msgId, type, flow, user, inputHint and nextId are
 * fixed, while time and state can change after creation. The payload fields below are set after
 * construction, normally by one of the companion builders, and each builder sets only the field
 * that belongs to the type it hard-codes.
 */
class Message2(
    val msgId: String,
    var time: Long,
    val type: MessageType,
    val flow: String,
    val user: HelpMessage,
    var state: MessageState,
    val inputHint: String,
    val nextId: String?
) {
    /**
     * Closed set of message kinds. name is the string toJson stores under "msg_type" and fromName
     * looks up again, so each name must stay unique and unchanged for saved messages to parse.
     */
    sealed class MessageType(val name: String) {
        /** The object itself, for callers that reach it as a singleton's instance. */
        val instance: MessageType get() = this
        object FaqEmptyType : MessageType("faq_empty") //faq空结果
        object ProductType : MessageType("product") //商品卡片
        object OrderType : MessageType("order") //订单卡片
        object MediaType : MessageType("media") //图片
        object DocumentType : MessageType("document") //文件
        object TextType : MessageType("text") //文本
        object FaqReplyType : MessageType("faq_reply") //faq回复
        object FaqAskType : MessageType("faq_ask")
        object FaqAnswerType : MessageType("faq_answer") //faq答案
        object GuessAskOtherType : MessageType("guess_ask_other") //猜问
        object GuessAskFreshType : MessageType("guess_ask_fresh") //换一批
        object GuessAskType : MessageType("guess_ask") //无用的类型
        object GuessOtherType : MessageType("guess_other") //无用的类型
        object HintType : MessageType("hint") //提示消息
        object RateType : MessageType("rate") //评分
        object LogisticsType : MessageType("logistics") // 物流
        object AutoSendType : MessageType("auto_send")
        object TicketParamsType : MessageType("ticket_params")
        object WebViewType : MessageType("web_view") //Web
        object RealPicType: MessageType("real_pic")
        companion object {
            /**
             * Maps a stored type name back to its object by comparing it with each object's name.
             * An unknown or empty name gives null, which makes fromJson reject the whole message.
             */
            fun fromName(name: String): MessageType? = when (name) {
                FaqEmptyType.name -> FaqEmptyType
                ProductType.name -> ProductType
                OrderType.name -> OrderType
                MediaType.name -> MediaType
                DocumentType.name -> DocumentType
                TextType.name -> TextType
                FaqReplyType.name -> FaqReplyType
                FaqAskType.name -> FaqAskType
                FaqAnswerType.name -> FaqAnswerType
                GuessAskOtherType.name -> GuessAskOtherType
                GuessAskFreshType.name -> GuessAskFreshType
                GuessAskType.name -> GuessAskType
                GuessOtherType.name -> GuessOtherType
                HintType.name -> HintType
                AutoSendType.name -> AutoSendType
                TicketParamsType.name -> TicketParamsType
                LogisticsType.name -> LogisticsType
                RateType.name -> RateType
                WebViewType.name -> WebViewType
                RealPicType.name -> RealPicType
                else -> null
            }
        }
    }

    /**
     * Delivery state of a message, whose name toJson writes under "msg_state". fromJson matches
     * the same three strings by literal value rather than through this class, so renaming one here
     * breaks parsing of saved messages.
     */
    sealed class MessageState(val name: String) {
        /** The object itself, for callers that reach it as a singleton's instance. */
        val instance: MessageState get() = this
        object SendingState : MessageState("sending")
        object SuccessState : MessageState("success")
        object FailState : MessageState("fail")
    }

    /**
     * toJson writes this only when it is non-null. fromJson always restores it with optString, so
     * a message read back without the key gets an empty string rather than null.
     */
    var manualType: String? = null
    /**
     * Serialized under "msg_manual", but fromJson passes it back only for FaqReply messages; every
     * other type reads back with 0.
     */
    var manual: Int = 0
    /**
     * hidden, retries and sortOrder are carried over by copy but are not part of toJson, so they
     * return to their defaults after a JSON round trip.
     */
    var hidden = false
    var retries: Int = 0
    var sortOrder: Int = 0
    /**
     * Payload fields. The builders fill the one that belongs to type, and getDisplayText requires
     * that one to be non-null, falling back to an empty string when it is missing.
     */
    var ticket: TicketInfo? = null
    var faqEmpty: Tip? = null
    var product: ProductInfo? = null
    var order: OrderInfo? = null
    var logistics: Category? = null
    var media: Attachment2? = null
    var document: FeedbackRecord? = null
    var text: TextTriple? = null
    /**
     * Spannable form of text, built by applyText for TextType messages only. toJson never writes
     * it, so it is rebuilt whenever a message is created through newText or copy.
     */
    var styledText: SpannableStringBuilder? = null
    var guess: GuessQuestions? = null
    var fresh: FreshQuestions? = null
    var faqAsk: Notice? = null
    var faqAnswer: FaqAnswer? = null
    var faqReply: FaqGroup? = null
    /**
     * For hint messages, its time is a validity span that needsReply adds to the message time; -1
     * means the hint never expires.
     */
    var hint: TimedValue? = null
    var rate: FeedbackPrompt? = null
    var auto: AutoMessage? = null
    var web: PanelStyle? = null
    var realPic: RealPic? = null
    var extra: MessageExtra? = null

    /**
     * Types and states are singleton objects, so these equality checks compare against the one
     * shared instance of each.
     */
    fun isType(t: MessageType): Boolean = type == t
    fun isNotType(t: MessageType) = type != t
    /**
     * Tells whether the message still counts as one that wants a reply, decided per type. Every
     * type not listed in the when returns true.
     */
    fun needsReply(): Boolean {
        return when (type) {
            // Refresh lists and ticket parameters never qualify, whatever their payload.
            MessageType.GuessAskFreshType,
            MessageType.TicketParamsType -> false
            // A hint qualifies while its validity has not run out: time plus hint.time must lie in
            // the future. Example: a hint sent at 1000 with hint.time 5000 gives 6000 and
            // qualifies until the clock passes 6000. A missing hint or a span of -1 both make t
            // equal -1, so the hint qualifies indefinitely.
            MessageType.HintType -> {
                val t = hint?.time ?: -1L
                val e = time + t
                t == -1L || e > System.currentTimeMillis()
            }
            // Auto messages qualify unless their mode is one of the two hide modes. A null auto
            // payload gives a null mode, which differs from both, so it counts as qualifying.
            MessageType.AutoSendType -> {
                val mode = auto?.mode
                mode != AutoMessage.AutoMode.HideMode && mode != AutoMessage.AutoMode.UsefulHideMode
            }
            else -> true
        }
    }
    fun isNotState(c: MessageState) = state != c
    fun isState(c: MessageState): Boolean = state == c
    /**
     * Serializes the header and each non-null payload field except styledText and extra into a
     * JSON object string. Payloads are written whatever the type, so a message carrying more than
     * one writes all of them, while fromJson later reads back only the one matching its type.
     */
    fun toJson(): String = when (type) {
        // toJson never stores these two types; it produces an empty string for them, and fromJson
        // returns null for them.
        MessageType.GuessAskType,
        MessageType.GuessOtherType -> ""
        else -> {
            // These header keys are the ones fromJson reads back. The sender is stored as a nested
            // object holding its display text and the sender type's value.
            val rootObj = JSONObject()
            rootObj.put("msg_id", msgId)
            rootObj.put("msg_state", state.name)
            val userJson = JSONObject()
            userJson.put("user_name", user.text)
            userJson.put("user_type", user.sender.value)
            rootObj.put("msg_user", userJson)
            rootObj.put("msg_time", time)
            rootObj.put("msg_type", type.name)
            rootObj.put("msg_flow", flow)
            rootObj.put("msg_manual", manual)
            rootObj.put("msg_input_hint", inputHint)
            // Optional header keys are omitted when null. fromJson turns a blank next id into
            // null, so an absent key and an empty string both come back as null.
            manualType?.let { rootObj.put("msg_manual_type", it) }
            nextId?.let { rootObj.put("msg_next_id", it) }
            // Ticket parameters: the sub list is copied element by element into a JSON array, and
            // paramsJson is stored as given.
            ticket?.let {
                val json = JSONObject()
                json.put("ticket_object", it.objectId)
                json.put("product_shop_id", it.productShopId)
                json.put("ticket_type", it.ticketType.value)
                val arr = JSONArray()
                for (item in it.subList) { arr.put(item) }
                json.put("ticket_sub_list", arr)
                json.put("ticket_params", it.paramsJson)
                rootObj.put("msg_ticket_params", json)
            }
            // Only present values are written. fromJson maps blank or missing keys back to null,
            // so both null cases survive a round trip.
            faqEmpty?.let {
                val json = JSONObject()
                it.title?.let { tt -> json.put("empty_faq_id", tt) }
                it.content?.let { tt -> json.put("empty_parent_id", tt) }
                rootObj.put("msg_faq_empty", json)
            }
            // Product card fields, written as they are, including the copy-button flag and the
            // button texts that getDisplayText also uses.
            product?.let {
                val json = JSONObject()
                json.put("product_url", it.targetUrl)
                json.put("product_service_url", it.serviceUrl)
                json.put("product_title", it.productTitle)
                json.put("product_id", it.productId)
                json.put("product_id_desc", it.productIdDesc)
                json.put("product_price", it.productPrice)
                json.put("product_price_desc", it.productPriceDesc)
                json.put("product_icon_url", it.productIconUrl)
                json.put("product_copy_show", it.copyBtnShow)
                json.put("product_copy_text", it.copyBtnText)
                json.put("product_view_text", it.viewBtnText)
                rootObj.put("msg_product", json)
            }
            // Order card: each SKU becomes its own object in "order_sku_list", in list order.
            order?.let {
                val json = JSONObject()
                json.put("order_url", it.targetUrl)
                json.put("order_service_url", it.serviceUrl)
                val arr = JSONArray()
                for (item in it.skuList) {
                    val itemJson = JSONObject()
                    itemJson.put("sku_icon", item.iconUrl)
                    itemJson.put("sku_title", item.title)
                    itemJson.put("sku_desc", item.desc)
                    itemJson.put("sku_number", item.number)
                    arr.put(itemJson)
                }
                json.put("order_sku_list", arr)
                json.put("order_id", it.orderId)
                json.put("order_total", it.totalPrice)
                json.put("order_date_time", it.orderDate)
                // The price code block is nested inside the order object and omitted entirely when
                // null.
                it.priceCode?.let { code ->
                    val codeJson = JSONObject()
                    codeJson.put("code_net_price", code.netPrice)
                    codeJson.put("code_sell_price", code.sellPrice)
                    json.put("order_code", codeJson)
                }
                rootObj.put("msg_order", json)
            }
            // The name and icon go under logistics_id and logistics_desc. fromJson reads them back
            // from the same keys and rejects the message when logistics_desc is blank.
            logistics?.let {
                val lgJson = JSONObject()
                lgJson.put("logistics_id", it.name)
                lgJson.put("logistics_desc", it.icon)
                val lgArr = JSONArray()
                for (item in it.keywords) { lgArr.put(item) }
                lgJson.put("logistics_list", lgArr)
                rootObj.put("msg_logistics", lgJson)
            }
            // Media attachment fields. fromJson needs at least one of the URL or local path to be
            // non-blank to restore the message.
            media?.let {
                val json = JSONObject()
                json.put("media_url", it.name)
                json.put("media_local_path", it.path)
                json.put("media_height", it.width)
                json.put("media_width", it.height)
                json.put("media_mime_type", it.mimeType)
                rootObj.put("msg_media", json)
            }
            // Document fields. fromJson rejects the message when the first two keys are both blank
            // or the size is not positive.
            document?.let {
                val json = JSONObject()
                json.put("document_url", it.id)
                json.put("document_local_path", it.title)
                json.put("document_name", it.content)
                json.put("document_size", it.timestamp)
                json.put("document_mime_type", it.extra)
                rootObj.put("msg_document", json)
            }
            // Text payload: key and label go to "text" and "o_text", the same pair that applyText
            // passes to HtmlSpanner. The link colour is optional.
            text?.let {
                val json = JSONObject()
                json.put("text", it.key)
                json.put("o_text", it.label)
                it.value?.let { lc -> json.put("link_color", lc) }
                rootObj.put("msg_text", json)
            }
            // The question and category lists are converted by the payload's own toJsonArray.
            guess?.let {
                val json = JSONObject()
                json.put("guess_id", it.id)
                json.put("guess_title", it.title)
                json.put("guess_count", it.count)
                json.put("guess_refresh_text", it.refreshText)
                json.put("guess_refresh_color", it.refreshTextColor)
                json.put("guess_question_list", it.toJsonArray(it.questions))
                json.put("guess_want", it.orWantText)
                json.put("guess_category_list", it.toJsonArray(it.categoryList))
                rootObj.put("msg_guess", json)
            }
            // Each fresh question serializes itself with its own toJson, in list order.
            fresh?.let {
                val json = JSONObject()
                json.put("fresh_target_id", it.targetId)
                val arr = JSONArray()
                for (item in it.questions) {
                    arr.put(item.toJson())
                }
                json.put("fresh_question_list", arr)
                rootObj.put("msg_fresh", json)
            }
            // The link colour is written only when non-null. fromJson reads it back as an empty
            // string when absent.
            faqAsk?.let {
                val json = JSONObject()
                json.put("ask_type", it.askType)
                json.put("ask_faq_id", it.faqId)
                json.put("ask_text", it.askText)
                it.linkColor?.let { lc -> json.put("ask_link_color", lc) }
                rootObj.put("msg_faq_ask", json)
            }
            // Answer payload with its feedback flag and the optional useful and useless options.
            faqAnswer?.let {
                val json = JSONObject()
                json.put("answer_faq_id", it.faqId)
                json.put("answer_question_id", it.questionId)
                json.put("answer_text", it.text)
                json.put("answer_show", it.showFeedback)
                // Both options use the same inner keys and differ only by the outer key they are
                // stored under.
                it.usefulOption?.let { uop ->
                    val uopJson = JSONObject()
                    uopJson.put("useful_id", uop.id)
                    uopJson.put("useful_text", uop.text)
                    json.put("answer_use_ful", uopJson)
                }
                it.uselessOption?.let { uop ->
                    val uopJson = JSONObject()
                    uopJson.put("useful_id", uop.id)
                    uopJson.put("useful_text", uop.text)
                    json.put("answer_use_less", uopJson)
                }
                json.put("answer_expand_text", it.expandText)
                it.expandColor?.let { lc -> json.put("answer_expand_color", lc) }
                json.put("answer_collapse_text", it.collapseText)
                it.collapseColor?.let { lc -> json.put("answer_collapse_color", lc) }
                it.linkColor?.let { lc -> json.put("answer_link_color", lc) }
                rootObj.put("msg_faq_answer", json)
            }
            // FAQ group: header values plus one object per item, in item order.
            faqReply?.let {
                val json = JSONObject()
                json.put("faq_parent_id", it.parentId)
                json.put("faq_item_count", it.itemCount)
                json.put("faq_expand_text", it.expandText)
                json.put("faq_expand_color", it.expandColor)
                json.put("faq_collapse_text", it.collapseText)
                json.put("faq_collapse_color", it.collapseColor)
                val arr = JSONArray()
                for (item in it.items) {
                    val itemJson = JSONObject()
                    itemJson.put("faq_item_id", item.faqId)
                    itemJson.put("faq_question_id", item.questionId)
                    itemJson.put("faq_item_desc", item.desc)
                    arr.put(itemJson)
                }
                json.put("faq_list", arr)
                rootObj.put("msg_faq_reply", json)
            }
            // hint_valid carries the validity span that needsReply checks against the message
            // time.
            hint?.let {
                val json = JSONObject()
                json.put("hint_text", it.value)
                json.put("hint_valid", it.time)
                rootObj.put("msg_hint", json)
            }
            // Rating prompt: description, auto flag, and the like and dislike actions, each stored
            // as a text and link pair. fromJson needs both action objects to parse the rating
            // back.
            rate?.let {
                val json = JSONObject()
                json.put("rate_desc", it.text)
                json.put("rate_auto", it.autoMode)
                val agreeJson = JSONObject()
                agreeJson.put("item_text", it.likeAction.text)
                agreeJson.put("item_link", it.likeAction.link)
                json.put("rate_agree", agreeJson)
                val disagreeJson = JSONObject()
                disagreeJson.put("item_text", it.dislikeAction.text)
                disagreeJson.put("item_link", it.dislikeAction.link)
                json.put("rate_disagree", disagreeJson)
                rootObj.put("msg_rate", json)
            }
            // The auto mode is stored by its value, and the colours only when they are present.
            auto?.let {
                val json = JSONObject()
                json.put("auto_text", it.text)
                json.put("auto_mode", it.mode.value)
                json.put("auto_from", it.from)
                json.put("auto_target_id", it.targetId)
                it.textColor?.let { tcolor -> json.put("auto_text_color", tcolor) }
                it.linkColor?.let { lcolor -> json.put("auto_link_color", lcolor) }
                rootObj.put("msg_auto", json)
            }
            // When reading these back, fromJson raises the width and height to at least 1 and
            // clamps the rate into 0.3..0.85.
            web?.let {
                val json = JSONObject()
                json.put("web_url", it.url)
                json.put("web_width", it.width)
                json.put("web_height", it.height)
                json.put("web_rate", it.rate)
                rootObj.put("msg_web", json)
            }
            // Real picture card fields, written as they are.
            realPic?.let {
                val json = JSONObject()
                json.put("real_pic_title", it.title)
                json.put("real_pic_view_btn", it.viewBtn)
                json.put("real_pic_target_url", it.targetUrl)
                json.put("real_pic_image_url", it.imageUrl)
                json.put("real_pic_product_id", it.productId)
                json.put("real_pic_product_desc", it.productDesc)
                json.put("real_pic_order_id", it.orderId)
                json.put("real_pic_order_desc", it.orderDesc)
                json.put("real_pic_reseller_id", it.resellerId)
                json.put("real_pic_reseller_desc", it.resellerDesc)
                rootObj.put("msg_real_pic", json)
            }
            // Reached for every type except the two that return an empty string above.
            rootObj.toString()
        }
    }

    /**
     * Builds plain text from the payload of the message's type, joining fields with newlines and
     * padding button labels with spaces. Types with no text form give an empty string. Any
     * failure, including a missing payload reported by requireNotNull, is printed and also yields
     * an empty string, so callers never see an exception from this method.
     */
    fun getDisplayText(): String {
        try {
            return when(type) {
                // These types have no text form here, and that includes plain text messages.
                MessageType.FaqEmptyType,
                MessageType.HintType,
                MessageType.TicketParamsType,
                MessageType.GuessAskType,
                MessageType.GuessOtherType,
                MessageType.MediaType,
                MessageType.DocumentType,
                MessageType.TextType -> ""
                // The ask text goes through SupportUtil.linkifyText and is turned back into a
                // plain string. requireNotNull throws on a missing payload, and the catch below
                // turns that into an empty result.
                MessageType.FaqAskType -> {
                    val realFaqAsk = requireNotNull(faqAsk)
                    SupportUtil.linkifyText(true, realFaqAsk.askText, null).toString()
                }
                // One keyword per line, followed by the icon field passed through linkifyText.
                MessageType.LogisticsType -> {
                    val realLogistics = requireNotNull(logistics)
                    StringBuilder().apply {
                        realLogistics.keywords.forEach {
                            append(it)
                            append("\n")
                        }
                        append(SupportUtil.linkifyText(true, realLogistics.icon, null))
                    }.toString()
                }
                MessageType.AutoSendType -> {
                    val newAuto = requireNotNull(auto)
                    SupportUtil.linkifyText(true, newAuto.text, null).toString()
                }
                // One question per line, with a newline after the last one as well.
                MessageType.GuessAskFreshType -> {
                    val realFresh = requireNotNull(fresh)
                    StringBuilder().apply {
                        realFresh.questions.forEach {
                            append(it.text)
                            append("\n")
                        }
                    }.toString()
                }
                // Button labels come from string resources through the application context. Each
                // SKU adds its title line, then a description line that ends with the count. For
                // title "A", description "B" and number 2, this adds "A\nB            x2\n". The
                // price code lines appear only when a price code is present.
                MessageType.OrderType -> {
                    val realOrder = requireNotNull(order)
                    val appCtx = AppContextHolder.appContext
                    val copyBtnText = appCtx.getString(StringRes.support_support_copy)
                    val viewBtnText = appCtx.getString(StringRes.support_support_view)
                    StringBuilder().apply {
                        realOrder.skuList.forEach {
                            append(it.title)
                            append("\n")
                            append(it.desc)
                            append("            x" + it.number)
                            append("\n")
                        }
                        realOrder.priceCode?.let {
                            append("Keuntungan: Rp" + it.netPrice)
                            append("\n")
                            append("Harga yang dibayar customer: Rp" + it.sellPrice)
                            append("\n")
                        }
                        append("Total pembayaran: Rp" + realOrder.totalPrice)
                        append("\n")
                        append("Kode pesanan: " + realOrder.orderId)
                        append("   " + copyBtnText)
                        append("\n")
                        append("Waktu pesanan: " + SupportUtil.formatTimestamp(realOrder.orderDate))
                        append("\n")
                        append("                       " + viewBtnText)
                        append("\n")
                        append(realOrder.serviceUrl)
                    }.toString()
                }
                // Title, then the id line with the copy label only when copyBtnShow is set, then
                // the price line with the view label, then the service URL.
                MessageType.ProductType -> {
                    val realProduct = requireNotNull(product)
                    StringBuilder(realProduct.productTitle).apply {
                        append("\n")
                        append(realProduct.productIdDesc)
                        append(realProduct.productId)
                        if (realProduct.copyBtnShow) {
                            append("     "+realProduct.copyBtnText)
                        }
                        append("\n")
                        append(realProduct.productPriceDesc)
                        append(realProduct.productPrice)
                        append("       "+realProduct.viewBtnText)
                        append("\n")
                        append(realProduct.serviceUrl)
                    }.toString()
                }
                // The description goes on the first line, then the like and dislike texts share
                // one line separated by spaces.
                MessageType.RateType -> {
                    val realRate = requireNotNull(rate)
                    StringBuilder(realRate.text).apply {
                        append("\n")
                        append(realRate.likeAction.text)
                        append("    ")
                        append(realRate.dislikeAction.text)
                    }.toString()
                }
                // Web messages show only their URL.
                MessageType.WebViewType -> requireNotNull(web).url
                // Title, then product, order and reseller lines, each made of the description
                // followed by the id. The view button label ends the last line.
                MessageType.RealPicType -> {
                    val realPic = requireNotNull(realPic)
                    StringBuilder(realPic.title).apply {
                        append("\n")
                        append(realPic.productDesc)
                        append(realPic.productId)
                        append("\n")
                        append(realPic.orderDesc)
                        append(realPic.orderId)
                        append("\n")
                        append(realPic.resellerDesc)
                        append(realPic.resellerId)
                        append("       "+realPic.viewBtn)
                    }.toString()
                }
                // Same linkify treatment as the FAQ ask branch.
                MessageType.FaqAnswerType -> {
                    val realFaqAnswer = requireNotNull(faqAnswer)
                    SupportUtil.linkifyText(true, realFaqAnswer.text, null).toString()
                }
                // One item description per line.
                MessageType.FaqReplyType -> {
                    val realFaqReply = requireNotNull(faqReply)
                    StringBuilder().apply {
                        realFaqReply.items.forEach {
                            append(it.desc)
                            append("\n")
                        }
                    }.toString()
                }
                // Title first. The refresh text is appended when fewer questions than count are
                // present: 3 questions with count 5 show it, 5 of 5 do not. Then come one question
                // per line, the extra line when its text is not blank, and one category per line.
                MessageType.GuessAskOtherType -> {
                    val realGuess = requireNotNull(guess)
                    StringBuilder(realGuess.title).apply {
                        val questions = realGuess.questions
                        //题目未达到数量时显示换一批
                        if (questions.size < realGuess.count) {
                            append("        " + realGuess.refreshText)
                        }
                        append("\n")
                        questions.forEach {
                            append(it.text)
                            append("\n")
                        }
                        if (realGuess.orWantText.isNotBlank()) {
                            append(realGuess.orWantText)
                            append("\n")
                        }
                        realGuess.categoryList.forEach {
                            append(it.text)
                            append("\n")
                        }
                    }.toString()
                }

            }
        } catch (e: Throwable) {
            // Catches every Throwable, so a problem in any branch shows only as an empty display
            // text plus a printed stack trace.
            e.printStackTrace()
        }
        // Reached only from the catch, since every branch of the when returns.
        return ""
    }

    /**
     * Turns off the feedback flag on the answer payload by replacing it with a copy. It returns
     * this same message rather than a new one, so calls can be chained. When there is no answer
     * payload, nothing changes.
     */
    fun withAnswerHidden(): Message2 {
        faqAnswer = faqAnswer?.copy(showFeedback = false)
        return this
    }

    /**
     * Named companion holding the builders, JSON parsing and id generation.
     */
    companion object Factory {
        /** The factory itself, for callers that reach it as Message2.factory. */
        val factory: Factory get() = this

        /**
         * Returns a random UUID in its 32-character form: the 36-character string with its four
         * dashes removed.
         */
        fun randomId(): String {
            //去掉UUID中的-
            val uuid = UUID.randomUUID().toString()
            return uuid.replace("-", "", false)
        }
        /**
         * Sets the text payload. For a TextType message whose styledText is still null and whose
         * text is non-null, it also builds styledText. Other types, or a null text, keep only the
         * raw payload. newText and copy call it on a freshly built message, whose styledText is
         * always null.
         */
        private fun applyText(q: Message2, w: TextTriple?) {
            q.text = w
            if (q.styledText == null) {
                // q.text was just set to w, so the second test holds only when w is null, and then
                // the elvis below returns.
                if (q.type == MessageType.TextType || q.text == null) {
                    val w1 = w?: return
                    val json = w1.label
                    // HtmlSpanner turns key and label into a spannable. It is stored before any
                    // span wrapping, so the wrapping below updates the stored builder in place.
                    val ssb = HtmlSpanner.toSpannable(w1.key, json)
                    q.styledText = ssb
                    // Both span kinds are looked up over the label's length, and the method stops
                    // early when neither kind is found.
                    val lks = ssb.getSpans(0, json.length, LinkSpan::class.java)
                    val tss = ssb.getSpans(0, json.length, TabSpan::class.java)
                    if (lks.isEmpty() && tss.isEmpty()) return
                    // Each span of the first kind gets an ImagePreviewSpan laid over exactly the
                    // same start and end. The new span is added next to the original rather than
                    // replacing it.
                    for (span in lks) {
                        val img = ImagePreviewSpan(span)
                        val e = ssb.getSpanStart(span)
                        val l = ssb.getSpanEnd(span)
                        ssb.setSpan(img, e, l, ssb.getSpanFlags(LinkSpan::class.java))
                    }
                }
            }
        }
        //Text --Text
        fun newText(
            info: TextTriple,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(HelpMessage.SenderType.MySelfSender, ""),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // Plain text message, by default from the local user in the sending state at the
            // current time. applyText also builds its styled form.
            val q = Message2(msgId, time, MessageType.TextType, flowType, userInfo, stateType, inputHint, nextId)
            applyText(q, info)
            return q
        }
        //Ticket --Ticket
        fun newTicket(
            info: TicketInfo,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SuccessState,
            time: Long = 100000L,
            nextId: String? = null
        ): Message2 {
            // By default, ticket parameters come from the auto sender in the success state, with a
            // fixed time rather than the current clock.
            val q = Message2(msgId, time, MessageType.TicketParamsType, flowType, userInfo, stateType, inputHint, nextId)
            q.ticket = info
            return q
        }
        //Auto --Auto
        fun newAuto(
            info: AutoMessage,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, auto messages come from the auto sender in the sending state.
            val q = Message2(msgId, time, MessageType.AutoSendType, flowType, userInfo, stateType, inputHint, nextId)
            q.auto = info
            return q
        }
        //FeedbackRecord --Document
        fun newDocument(
            info: FeedbackRecord,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(HelpMessage.SenderType.MySelfSender, ""),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, documents come from the local user in the sending state.
            val q = Message2(msgId, time, MessageType.DocumentType, flowType, userInfo, stateType, inputHint, nextId)
            q.document = info
            return q
        }
        //FaqAnswer --FaqAnswer
        fun newFaqAnswer(
            info: FaqAnswer,
            msgId: String,
            inputHint: String,
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // Unlike the builders for user-sent content, this one gives inputHint no default.
            val q = Message2(msgId, time, MessageType.FaqAnswerType, flowType, userInfo, stateType, inputHint, nextId)
            q.faqAnswer = info
            return q
        }
        //FaqGroup --FaqReply
        fun newFaqReply(
            info: FaqGroup,
            msgId: String,
            inputHint: String,
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            manual: Int = 0,
            nextId: String? = null
        ): Message2 {
            // The only builder that takes manual. fromJson passes the stored value through it.
            val q = Message2(msgId, time, MessageType.FaqReplyType, flowType, userInfo, stateType, inputHint, nextId)
            q.manual = manual
            q.faqReply = info
            return q
        }
        //GuessQuestions --Guess
        fun newGuess(
            info: GuessQuestions,
            msgId: String,
            inputHint: String,
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // Always builds a GuessAskOtherType message, whatever the payload holds.
            val q = Message2(msgId, time, MessageType.GuessAskOtherType, flowType, userInfo, stateType, inputHint, nextId)
            q.guess = info
            return q
        }
        //TimedValue --Hint
        fun newHint(
            info: TimedValue,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SuccessState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, hints start in the success state rather than sending.
            val q = Message2(msgId, time, MessageType.HintType, flowType, userInfo, stateType, inputHint, nextId)
            q.hint = info
            return q
        }
        //Attachment2 --Media
        fun newMedia(
            info: Attachment2,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(HelpMessage.SenderType.MySelfSender, ""),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, media come from the local user in the sending state.
            val q = Message2(msgId, time, MessageType.MediaType, flowType, userInfo, stateType, inputHint, nextId)
            q.media = info
            return q
        }
        //OrderInfo --Order
        fun newOrder(
            info: OrderInfo,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(HelpMessage.SenderType.MySelfSender, ""),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, orders come from the local user in the sending state.
            val q = Message2(msgId, time, MessageType.OrderType, flowType, userInfo, stateType, inputHint, nextId)
            q.order = info
            return q
        }
        //ProductInfo --Product
        fun newProduct(
            info: ProductInfo,
            msgId: String,
            inputHint: String = "",
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(HelpMessage.SenderType.MySelfSender, ""),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, products come from the local user in the sending state.
            val q = Message2(msgId, time, MessageType.ProductType, flowType, userInfo, stateType, inputHint, nextId)
            q.product = info
            return q
        }
        //RealPic -- RealPic
        fun newRealPic(
            info: RealPic,
            msgId: String,
            inputHint: String,
            flowType: String = "",
            userInfo: HelpMessage = HelpMessage(
                HelpMessage.SenderType.FaqAutoSender,
                ""
            ),
            stateType: MessageState = MessageState.SendingState,
            time: Long = System.currentTimeMillis(),
            nextId: String? = null
        ): Message2 {
            // By default, real picture cards come from the auto sender in the sending state.
            val q = Message2(msgId, time, MessageType.RealPicType, flowType, userInfo, stateType, inputHint, nextId)
            q.realPic = info
            return q
        }
        //Web --Web
        fun createWeb(
            info: PanelStyle,
            msgId: String,
            inputHint: String,
            flowType: String,
            userInfo: HelpMessage,
            stateType: MessageState,
            time: Long,
            nextId: String?
        ): Message2 {
            // createWeb and the create builders below take every header value with no defaults,
            // and fromJson supplies all of them.
            val q = Message2(msgId, time, MessageType.WebViewType, flowType, userInfo, stateType, inputHint, nextId)
            q.web = info
            return q
        }
        //Message2 --Message2
        fun copy(info: Message2, msgId: String?, time: Long?, state: MessageState?): Message2 {
            // Builds a new message with the same header, optionally replacing id, time and state.
            // A null argument keeps the original value.
            val q = Message2(
                msgId?: info.msgId,
                time ?: info.time,
                info.type,
                info.flow,
                info.user,
                state ?: info.state,
                info.inputHint,
                info.nextId
            )
            // Payload fields are assigned by reference, so the copy and the original hold the same
            // payload objects.
            q.manualType = info.manualType
            q.manual = info.manual
            q.hidden = info.hidden
            q.retries = info.retries
            q.sortOrder = info.sortOrder
            q.ticket = info.ticket
            q.faqEmpty = info.faqEmpty
            q.product = info.product
            q.order = info.order
            q.logistics = info.logistics
            q.media = info.media
            q.document = info.document
            // Text goes through applyText, so a TextType copy builds its own styledText instead of
            // sharing the original's spannable.
            applyText(q, info.text)
            q.guess = info.guess
            q.fresh = info.fresh
            q.faqAsk = info.faqAsk
            q.faqAnswer = info.faqAnswer
            q.faqReply = info.faqReply
            q.hint = info.hint
            q.rate = info.rate
            q.auto = info.auto
            q.web = info.web
            q.realPic = info.realPic
            // extra is copied here even though toJson does not write it.
            q.extra = info.extra
            return q
        }

        fun createFaqEmpty(
            info: Tip, msgId: String, inputHint: String, flowType: String,
            userInfo: HelpMessage, stateType: MessageState, time: Long, nextId: String?
        ): Message2 {
            // Each create builder sets only its own payload field on top of the given header.
            val q = Message2(msgId, time, MessageType.FaqEmptyType, flowType, userInfo, stateType, inputHint, nextId)
            q.faqEmpty = info
            return q
        }
        fun createFaqAsk(
            info: Notice, msgId: String, inputHint: String, flowType: String,
            userInfo: HelpMessage, stateType: MessageState, time: Long, nextId: String?
        ): Message2 {
            val q = Message2(msgId, time, MessageType.FaqAskType, flowType, userInfo, stateType, inputHint, nextId)
            q.faqAsk = info
            return q
        }
        fun createFresh(
            info: FreshQuestions, msgId: String, inputHint: String, flowType: String,
            userInfo: HelpMessage, stateType: MessageState, time: Long, nextId: String?
        ): Message2 {
            // Builds a GuessAskFreshType message, which needsReply never treats as qualifying.
            val q = Message2(msgId, time, MessageType.GuessAskFreshType, flowType, userInfo, stateType, inputHint, nextId)
            q.fresh = info
            return q
        }
        fun createLogistics(
            info: Category, msgId: String, inputHint: String, flowType: String,
            userInfo: HelpMessage, stateType: MessageState, time: Long, nextId: String?
        ): Message2 {
            val q = Message2(msgId, time, MessageType.LogisticsType, flowType, userInfo, stateType, inputHint, nextId)
            q.logistics = info
            return q
        }
        fun createRate(
            info: FeedbackPrompt, msgId: String, inputHint: String, flowType: String,
            userInfo: HelpMessage, stateType: MessageState, time: Long, nextId: String?
        ): Message2 {
            val q = Message2(msgId, time, MessageType.RateType, flowType, userInfo, stateType, inputHint, nextId)
            q.rate = info
            return q
        }
        /**
         * Parses a string written by toJson. The header is checked first: a non-empty id, a known
         * state, a sender object with a known type, and a known message type. Then only the
         * payload matching the type is read and validated. Any failed check returns null, and any
         * exception, such as from malformed JSON, is printed and also gives null.
         */
        fun fromJson(json: String): Message2? {
            try {
                val rootObj = JSONObject(json)
                val msgId = rootObj.optString("msg_id")
                // optString gives an empty string for a missing key, so a missing id and an empty
                // id are both rejected.
                if (msgId.isEmpty()) return null
                val stateStr = rootObj.optString("msg_state")
                // Literal state names, matching MessageState.name. Any other value, including a
                // missing key, rejects the message.
                val state: MessageState = when (stateStr) {
                    "sending" -> MessageState.SendingState
                    "success" -> MessageState.SuccessState
                    "fail" -> MessageState.FailState
                    else -> return null
                }
                val userObj = rootObj.optJSONObject("msg_user") ?: return null
                val userTypeStr = userObj.optString("user_type", "")
                // Accepted sender type strings. An unknown or missing one rejects the message.
                val userType = when (userTypeStr) {
                    "my_self" -> HelpMessage.SenderType.MySelfSender
                    "manual" -> HelpMessage.SenderType.ManualSender
                    "faq_auto" -> HelpMessage.SenderType.FaqAutoSender
                    else -> return null
                }
                val user = HelpMessage(userType, userObj.optString("user_name", ""))
                // A missing time reads as 0.
                val time = rootObj.optLong("msg_time")
                val type = MessageType.fromName(rootObj.optString("msg_type")) ?: return null
                val flow = rootObj.optString("msg_flow")
                val manual = rootObj.optInt("msg_manual", 0)
                // Read even when the key is absent, so parsed messages get an empty string instead
                // of null.
                val manualType = rootObj.optString("msg_manual_type")
                val inputHint = rootObj.optString("msg_input_hint", "")
                val nextId = rootObj.optString("msg_next_id").let {
                    if (it.isBlank()) null else it
                }
                // Each branch reads only its own payload key. Payloads of other kinds that toJson
                // may have written are ignored, and each branch restores manualType afterwards.
                return when (type) {
                    MessageType.ProductType -> {
                        // Nested payload parsing is delegated to the payload types' own parsers,
                        // and a null from any of them rejects the whole message.
                        val productObj = rootObj.optJSONObject("msg_product") ?: return null
                        val product = ProductInfo.fromJson(productObj) ?: return null
                        newProduct(product, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.OrderType -> {
                        val orderObj = rootObj.optJSONObject("msg_order") ?: return null
                        val order = OrderInfo.fromJson(orderObj) ?: return null
                        newOrder(order, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.LogisticsType -> {
                        val logisticsObj = rootObj.optJSONObject("msg_logistics") ?: return null
                        // The keyword list is optional and becomes an empty list when absent. A
                        // blank logistics_desc rejects the message.
                        val logistics = logisticsObj.optString("logistics_id").let { name ->
                            logisticsObj.optString("logistics_desc").let { icon ->
                                if (icon.isBlank()) null
                                else Category(name, icon, logisticsObj.optJSONArray("logistics_list")?.let { arr ->
                                    ArrayList<String>().apply { for (i in 0 until arr.length()) add(arr.optString(i)) }
                                } ?: ArrayList())
                            }
                        } ?: return null
                        createLogistics(logistics, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.MediaType -> {
                        val mediaObj = rootObj.optJSONObject("msg_media") ?: return null
                        val media = mediaObj.optString("media_url").let { url ->
                            mediaObj.optString("media_local_path").let { localPath ->
                                val height = mediaObj.optInt("media_height")
                                val width = mediaObj.optInt("media_width")
                                val mimeType = mediaObj.optString("media_mime_type")
                                // Needs a URL or a local path. Both size values are raised to at
                                // least 1, so 0 or a missing value reads as 1.
                                if (url.isBlank() && localPath.isBlank()) null
                                else Attachment2(url, localPath, max(1, height), max(1, width), mimeType)
                            }
                        } ?: return null
                        newMedia(media, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.DocumentType -> {
                        val docObj = rootObj.optJSONObject("msg_document") ?: return null
                        val doc = docObj.optString("document_url").let { id ->
                            docObj.optString("document_local_path").let { localPath ->
                                docObj.optString("document_name").let { name ->
                                    val size = docObj.optLong("document_size")
                                    val mimeType = docObj.optString("document_mime_type")
                                    // A size of 0, or a missing size read as 0, rejects the
                                    // document even when a path is present.
                                    if ((id.isBlank() && localPath.isBlank()) || size <= 0) null
                                    else FeedbackRecord(id, localPath, name, size, mimeType)
                                }
                            }
                        } ?: return null
                        newDocument(doc, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.TextType -> {
                        val textObj = rootObj.optJSONObject("msg_text") ?: return null
                        val text = textObj.optString("text").let { key ->
                            textObj.optString("o_text").let { label ->
                                val lc = textObj.optString("link_color").let { str -> if (str.isBlank()) null else str }
                                // A blank link colour becomes null. A blank text key rejects the
                                // message, while the label may be empty.
                                if (key.isBlank()) null else TextTriple(key, label, lc)
                            }
                        } ?: return null
                        newText(text, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.FaqEmptyType -> {
                        val tipObj = rootObj.optJSONObject("msg_faq_empty") ?: return null
                        // Both parts are optional and blank values become null, so an empty object
                        // still yields a message.
                        val tip = tipObj.optString("empty_faq_id", "").let { title ->
                            tipObj.optString("empty_parent_id", "").let { content ->
                                Tip(if (title.isNullOrBlank()) null else title, if (content.isNullOrBlank()) null else content)
                            }
                        }
                        createFaqEmpty(tip, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.FaqAskType -> {
                        val notifyObj = rootObj.optJSONObject("msg_faq_ask") ?: return null
                        val notify = notifyObj.optString("ask_type").let { askType ->
                            notifyObj.optString("ask_faq_id").let { faqId ->
                                notifyObj.optString("ask_text").let { askText ->
                                    val linkColor = notifyObj.optString("ask_link_color")
                                    // Ask type, FAQ id and text must all be non-blank. The link
                                    // colour is kept even when empty.
                                    if (askType.isBlank() || faqId.isBlank() || askText.isBlank()) null
                                    else Notice(askType, faqId, askText, linkColor)
                                }
                            }
                        } ?: return null
                        createFaqAsk(notify, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.FaqAnswerType -> {
                        val answerObj = rootObj.optJSONObject("msg_faq_answer") ?: return null
                        val answer = FaqAnswer.parse(answerObj) ?: return null
                        newFaqAnswer(answer, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.FaqReplyType -> {
                        val faqGroupObj = rootObj.optJSONObject("msg_faq_reply") ?: return null
                        val faqGroup = FaqGroup.parse(faqGroupObj) ?: return null
                        // manual comes before nextId in newFaqReply, so both are passed by name.
                        newFaqReply(faqGroup, msgId, inputHint, flow, user, state, time, manual = manual, nextId = nextId).also { it.manualType = manualType }
                    }
                    MessageType.GuessAskOtherType -> {
                        val guessObj = rootObj.optJSONObject("msg_guess") ?: return null
                        val guess = GuessQuestions.parse(guessObj) ?: return null
                        newGuess(guess, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.GuessAskFreshType -> {
                        val freshObj = rootObj.optJSONObject("msg_fresh") ?: return null
                        val fresh = FreshQuestions.parse(freshObj) ?: return null
                        createFresh(fresh, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.HintType -> {
                        val hintObj = rootObj.optJSONObject("msg_hint") ?: return null
                        // Empty hint text rejects the message. A missing hint_valid defaults to
                        // -1, which needsReply treats as no expiry.
                        val hint = hintObj.optString("hint_text").let { text ->
                            if (text.isEmpty()) null else TimedValue(text, hintObj.optLong("hint_valid", -1))
                        } ?: return null
                        newHint(hint, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.RateType -> {
                        val rateObj = rootObj.optJSONObject("msg_rate") ?: return null
                        val rate = rateObj.optString("rate_desc").let { desc ->
                            val auto = rateObj.optBoolean("rate_auto")
                            val agreeObj = rateObj.optJSONObject("rate_agree")
                            // The disagree object is read only when the agree object exists. Both
                            // objects and both parsed links are required, otherwise the message is
                            // rejected.
                            val disagreeObj = if (agreeObj != null) rateObj.optJSONObject("rate_disagree") else null
                            val agree = agreeObj?.let { FeedbackPrompt.FeedbackLink.fromJson(it) }
                            val disagree = disagreeObj?.let { FeedbackPrompt.FeedbackLink.fromJson(it) }
                            if (agreeObj == null || disagreeObj == null || agree == null || disagree == null) null
                            else FeedbackPrompt(desc, auto, agree, disagree)
                        } ?: return null
                        createRate(rate, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.AutoSendType -> {
                        val autoObj = rootObj.optJSONObject("msg_auto") ?: return null
                        // The auto payload parser decides validity, and a null from it rejects the
                        // message.
                        val info = AutoMessage.parse(autoObj) ?: return null
                        newAuto(info, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.TicketParamsType -> {
                        val ticketObj = rootObj.optJSONObject("msg_ticket_params") ?: return null
                        val ticket = TicketInfo.fromJson(ticketObj)
                        newTicket(ticket, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.WebViewType -> {
                        val webObj = rootObj.optJSONObject("msg_web") ?: return null
                        val web = webObj.optString("web_url").let { url ->
                            val width = webObj.optInt("web_width")
                            val height = webObj.optInt("web_height")
                            val rate = webObj.optDouble("web_rate").toFloat()
                            // A blank URL rejects the message. The rate is clamped into 0.3..0.85,
                            // so 0.95 becomes 0.85 and 0.1 becomes 0.3.
                            if (url.isBlank()) null
                            else PanelStyle(url, max(1, width), max(1, height), max(0.3f, min(rate, 0.85f)))
                        } ?: return null
                        createWeb(web, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    MessageType.RealPicType -> {
                        val realPicObj = rootObj.optJSONObject("msg_real_pic") ?: return null
                        val realPic = RealPic.fromJson(realPicObj)
                        newRealPic(realPic, msgId, inputHint, flow, user, state, time, nextId).also { it.manualType = manualType }
                    }
                    // toJson writes an empty string for these types, so no stored form of them
                    // exists to parse.
                    MessageType.GuessAskType -> null
                    MessageType.GuessOtherType -> null
                }
            } catch (t: Throwable) {
                // Catches everything, including the JSONException thrown for malformed input, and
                // reports it only as a null result.
                t.printStackTrace()
                return null
            }
        }
    }
}
