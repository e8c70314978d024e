/*
 * Converts one FAQ item into a chat Message2, returning null when the item's payload fails
 * validation or when conversion throws. The suspend extension first picks the sender and the pin
 * text, then branches on the item's content type and reads that type's payload with
 * requireNotNull. It checks the key fields, builds a chat-side model such as an attachment, card,
 * order, product or question list, and hands it to a Message2.factory method. The web view and
 * logistics branches instead construct a Message2 directly, stamped with the current time and the
 * sending state. No state is kept between calls.
 */
package app.support

import app.chat.AutoMessage
import app.chat.Attachment2
import app.chat.Category
import app.chat.FaqAnswer
import app.chat.FaqGroup
import app.chat.FaqItem
import app.chat.FeedbackRecord
import app.chat.GuessQuestions
import app.chat.HelpMessage
import app.chat.Message2
import app.chat.OrderInfo
import app.chat.PanelStyle
import app.chat.ProductInfo
import app.chat.QuestionItem
import app.chat.RealPic as RealPicInfo
import app.chat.TicketInfo
import appcontext.AppContextHolder
import app.solraren.NumberFormatter
import app.resources.R.string as StringRes
import faq.config.RemoteConfigHelper
import kotlin.math.max
import kotlin.math.min

/**
 * Builds the chat message for this FAQ item, or null when the item carries no usable content
 * or conversion fails.
 */
suspend fun support.faq.FaqItem.toSupportMessage(
    id: String,
    groupIndex: Int,
    hideQuestionMoreFaq: Boolean,
): Message2? =
    try {
        // Pinned items are shown as sent by the user; all other items come from the automatic FAQ
        // sender. Both senders are built with an empty second argument.
        val sender =
            if (pinned) {
                HelpMessage.SenderType.MySelfSender.instance.let { HelpMessage(it, "") }
            } else {
                HelpMessage.SenderType.FaqAutoSender.instance.let { HelpMessage(it, "") }
            }
        // Pin text is the item title only when showDivider is set, otherwise null. Every branch
        // passes it through as nextId.
        val pinText = if (showDivider) title else null
        // The item's link URL is forwarded unchanged as the link action of whichever message is
        // built.
        val linkAction = linkUrl
        when (type) {
            support.faq.FaqItem.ContentType.ImageContent -> {
                // A missing image payload throws IllegalArgumentException here; the outer catch
                // turns that into a null result. The other branches guard their payloads the same
                // way.
                val payload = requireNotNull(image)
                val url = payload.url
                val mime = payload.mimeType
                var attachment: Attachment2? = null
                // When the URL is blank, no attachment is created and the branch yields null, so
                // no message is built for an image without a source.
                if (!url.isBlank() || !"".isBlank()) {
                    // Dimensions are clamped to at least 1, so a payload reporting width 0 and
                    // height 480 becomes 1 by 480.
                    attachment =
                        Attachment2(
                            url,
                            "",
                            max(1, payload.width),
                            max(1, payload.height),
                            mime,
                        )
                }
                // The media message is built only when an attachment exists; otherwise the let is
                // skipped and the branch evaluates to null.
                attachment?.let {
                    Message2.factory.newMedia(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            // Follows the same rules as the image branch: a blank URL gives null, and width and
            // height are raised to at least 1.
            support.faq.FaqItem.ContentType.VideoContent -> {
                val payload = requireNotNull(video)
                val url = payload.url
                val mime = payload.mimeType
                var attachment: Attachment2? = null
                if (!url.isBlank() || !"".isBlank()) {
                    // With a width of -5 and a height of 720, the attachment gets 1 by 720.
                    attachment =
                        Attachment2(
                            url,
                            "",
                            max(1, payload.width),
                            max(1, payload.height),
                            mime,
                        )
                }
                attachment?.let {
                    Message2.factory.newMedia(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            // A file needs both a non-blank URL and a positive size, so a file with size 0
            // produces no document message.
            support.faq.FaqItem.ContentType.FileContent -> {
                val payload = requireNotNull(file)
                val url = payload.url
                val name = payload.fileName
                val size = payload.size
                val mime = payload.mimeType
                var document: FeedbackRecord? = null
                if ((!url.isBlank() || !"".isBlank()) &&
                    size > 0
                ) {
                    // The record's second argument is an empty string; name, size and MIME type
                    // come straight from the payload.
                    document = FeedbackRecord(url, "", name, size, mime)
                }
                document?.let {
                    Message2.factory.newDocument(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            // A web view panel requires a non-blank URL; when it is blank the branch returns null.
            support.faq.FaqItem.ContentType.WebViewContent -> {
                val payload = requireNotNull(banner)
                val url = payload.url
                var style: PanelStyle? = null
                if (!url.isBlank()) {
                    // The ratio is clamped into 0.3 to 0.85, so 0.2 becomes 0.3, 0.9 becomes 0.85
                    // and 0.5 stays 0.5. Width and height are raised to at least 1.
                    style =
                        PanelStyle(
                            url = url,
                            width = max(1, payload.width),
                            height = max(1, payload.height),
                            rate = max(0.3f, min(payload.ratio, 0.85f)),
                        )
                }
                style?.let {
                    // The message is built directly rather than through the factory: it takes the
                    // current time in milliseconds and the sending state, and the panel is
                    // attached afterwards through the web property.
                    Message2(
                        id,
                        System.currentTimeMillis(),
                        Message2.MessageType.WebViewType.instance,
                        content,
                        sender,
                        Message2.MessageState.SendingState.instance,
                        linkAction,
                        pinText,
                    ).also { message -> message.web = it }
                }
            }

            // Produces an auto message asking whether the answer was useful. hideQuestionMoreFaq
            // selects the hide variant of the mode.
            support.faq.FaqItem.ContentType.UsefulText -> {
                val payload = requireNotNull(usefulText)
                val mode =
                    if (hideQuestionMoreFaq) {
                        AutoMessage.AutoMode.UsefulHideMode.instance
                    } else {
                        AutoMessage.AutoMode.UsefulMode.instance
                    }
                val question = payload.subtitle
                val categoryId = payload.title
                var autoMessage: AutoMessage? = null
                // The subtitle must always be non-blank. The title is required only in plain
                // useful mode, so in hide mode a blank title still builds the message.
                if (!question.isBlank() &&
                    (mode != AutoMessage.AutoMode.UsefulMode.instance || !categoryId.isBlank())
                ) {
                    // The third argument is an empty string. The image URL and footer are passed
                    // through without checks.
                    autoMessage =
                        AutoMessage(
                            question,
                            mode,
                            "",
                            categoryId,
                            payload.imageUrl,
                            payload.footer,
                        )
                }
                autoMessage?.let {
                    Message2.factory.newAuto(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            // An express card needs a non-blank heading, which becomes the category id; a blank
            // heading yields null.
            support.faq.FaqItem.ContentType.OrderExpress -> {
                val payload = requireNotNull(orderExpressCard)
                val canonicalId = payload.heading
                if (canonicalId.isBlank()) {
                    null
                } else {
                    // Missing tags become an empty list, so Category always receives a list. The
                    // category is keyed by the item's title and the heading.
                    val keys = payload.tags ?: ArrayList()
                    Category(title, canonicalId, keys).let {
                        // Built directly as a logistics-type message, with the category attached
                        // through the logistics property.
                        Message2(
                            id,
                            System.currentTimeMillis(),
                            Message2.MessageType.LogisticsType.instance,
                            content,
                            sender,
                            Message2.MessageState.SendingState.instance,
                            linkAction,
                            pinText,
                        ).also { message -> message.logistics = it }
                    }
                }
            }

            support.faq.FaqItem.ContentType.OrderStyleCard -> {
                val payload = requireNotNull(orderSummary)
                // A null sku list maps to an empty list. Each sku keeps its order id, name,
                // variants and quantity.
                val skuList =
                    payload.skus.orEmpty().map {
                        OrderInfo.OrderSku(it.orderId, it.name, it.variants, it.quantity)
                    }
                var priceCode: OrderInfo.PriceCode? = null
                // A price code is built only when the payload has a link. Both the link's url and
                // its label are run through NumberFormatter.formatNumber.
                val priceSource = payload.link
                if (priceSource != null) {
                    val formatter = NumberFormatter
                    priceCode =
                        OrderInfo.PriceCode(
                            formatter.formatNumber(priceSource.url),
                            formatter.formatNumber(priceSource.label),
                        )
                }
                // OrderInfo.create decides whether the order is valid; when it returns null, no
                // order message is produced.
                val result =
                    OrderInfo.create(
                        payload.detailUrl,
                        payload.url,
                        payload.orderId,
                        payload.createdAt,
                        payload.statusText,
                        skuList,
                        priceCode,
                    )
                if (result == null) {
                    null
                } else {
                    Message2.factory.newOrder(
                        result,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            // A product card needs a non-blank code; with a blank code, ProductInfo.create is not
            // called and the branch returns null.
            support.faq.FaqItem.ContentType.ProductStyleCard -> {
                val payload = requireNotNull(preferProductCard)
                var product: ProductInfo? = null
                if (!payload.code.isBlank()) {
                    // The selected flag is passed inverted as the ninth argument, so a selected
                    // card passes false.
                    product =
                        ProductInfo.create(
                            payload.adminUrl,
                            payload.detailUrl,
                            payload.name,
                            payload.code,
                            payload.codeLabel,
                            payload.price,
                            payload.currency,
                            payload.skuUrl,
                            !payload.selected,
                            payload.copyLabel,
                            payload.viewLabel,
                        )
                }
                product?.let {
                    Message2.factory.newProduct(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            // Unlike the other card types, this card is not validated: whenever the payload
            // exists, every field is copied as is and a message is always produced.
            support.faq.FaqItem.ContentType.RealPicProductStyleCard -> {
                val payload = requireNotNull(realPicProductCard)
                val product =
                    RealPicInfo(
                        payload.title,
                        payload.viewBtnText,
                        payload.targetUrl,
                        payload.imageUrl,
                        payload.productId,
                        payload.productIdDesc,
                        payload.orderId,
                        payload.orderIdDesc,
                        payload.resellerId,
                        payload.resellerIdDesc,
                    )
                // The factory result is the branch value directly, with no null-guarded let around
                // it.
                Message2.factory.newRealPic(
                    product,
                    id,
                    linkAction,
                    content,
                    sender,
                    nextId = pinText,
                )
            }

            // Builds a guess-questions panel from two lists, hot questions and categories, each
            // filtered the same way.
            support.faq.FaqItem.ContentType.RecommendedQuestions -> {
                val payload = requireNotNull(recommendedQuestions)
                // Entries whose text is blank are dropped, and the rest keep their order. For
                // example, three items with one blank text give two hot questions.
                val hotQuestions = ArrayList<QuestionItem>()
                for (entry in payload.items) {
                    val item =
                        QuestionItem(
                            entry.id,
                            entry.questionId,
                            entry.text,
                            entry.iconBase64,
                        ).takeUnless { entry.text.isBlank() }
                    item?.let(hotQuestions::add)
                }

                // Category entries go through the same blank-text filter into the second list. The
                // fallback below checks this list.
                val cache = ArrayList<QuestionItem>()
                for (entry in payload.categories) {
                    val item =
                        QuestionItem(
                            entry.id,
                            entry.questionId,
                            entry.text,
                            entry.iconBase64,
                        ).takeUnless { entry.text.isBlank() }
                    item?.let(cache::add)
                }

                // Fallback entry, used only when no category entry survived the blank-text filter.
                // It needs the ticket type parsed from content to be an order and the
                // HideOrderMoreFaq flag to be off.
                if (cache.isEmpty()) {
                    // The ticket type is derived from the item's content string, not from a
                    // payload field.
                    val ticketType = TicketInfo.TicketType.fromValue(content)
                    // True when the remote HideOrderMoreFaq flag is off; the flag being on
                    // suppresses the fallback entry.
                    val remoteConfigUsed =
                        !RemoteConfigHelper.instance.getBoolean(RemoteConfigHelper.BooleanConfigKey.HideOrderMoreFaq)
                    if (ticketType.isOrder() && remoteConfigUsed) {
                        // The label of the fallback entry comes from a localized string resource
                        // read through the application context.
                        val cachedNotice = AppContextHolder.appContext.getString(StringRes.support_guess_other_more_faq)
                        // The fallback entry has empty id and question id and carries an embedded
                        // PNG data URI as its icon.
                        val item =
                            QuestionItem(
                                "",
                                "",
                                cachedNotice,
                                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAFQAAABUCAYAAAAcaxDBAAAAAXNSR0IArs4c6QAABktJREFUeF7t3FtsFFUYwPH/N7u0CCJChQQktrtt4IFLSJAoCRAIpVtEY0IAY8AHo4kS1AQfICY8oCBg0GgMwUgwhMaYiPcHe6FFCBJNCU3EKDeBLYIUNRBRbqXd+cwul24r7NnpTsGdnnk93/l2zm+/nTlzZmYFu/kqIL5ms8mwoD4XgQW1oD4L+JzOVqgF9VnA53S2Qu8UqCoO+0eHff78/306Gf3zFS87aaxQrSsdCu4q0PkoA70kD0jsaUKynosF78rjh/4xjSkjqFaXFRJKbEH1CVOigLe3grwglfFNpnFmBq0tLYNEA1BsShT4dkfqpCJeaRpnZtCayDjQaoT7TYkC3y6yV2LxiaZxWlCT0PX2ngWV3YhuBzTb/cmrOOUpoLTTPvcoqLCWcxOXy/xPEnkFleXOam2kHrTcgmYJZgqzoCYhj+0W1COYKdyCmoQ8tltQj2CmcAtqEvLYbkE9gpnCAw2qeyf0YULUFbl9c97AgKZWtwrcYlx3OipzUR0DDLl2b/Y0Kj/gOJ+SSOxEwy3yyJFWU7V1pz3vQVURtpWORt2ngfmgIwwQxxE+Iizvy4z48e6gZeqT/6A10YmIm1xrHA2EsgIS2kAO4rJQZsV/zKpPlkF5C5qqzLrIxGR9otrNuwFykpDOo7y5UcSfxZr8Bf06OpaQ+yEw7ibFcxrYB/wOKuAMR3Q8SlGX2OSK10763bVAph5oybIIM4blJahuLunLcFajvNTpZ65cQaQKQu8QDp8mUXCZcy3CkEF9aW2LIixH9bEuIgkceVUq4it7L2hNZBSObkc73Q1oRVhDc9Fqea6p7WY4qirURd8EXQwUpsVc4O7CkTL50KlcUfOzQuuii1B3Q5c1x40UFC+W6TvbM56Fd4y/lyvnNqI6F9IeeBPnFYkdW9tLQUu+QZmeNvgWwuFyKT+y3wSiScSG6Gza3S3A4I54aeT44Cm3qm5T3uvt+VmhtZE/Qe+7MUihBm1fKJUnz2YzcN1VNoSLie9Ay9Lij1LIZJnenDyhdXvLO9DU5eSZs02oOmnV9RV/t62S+ScvZSORmnLVRxpxNf1O5AmECok1H8wmx61i8g90BQ6TSjvfmm5rO8/sX//yMpfU2sgeSAeVE4TCMZn5y4FeBZrLYDuOc8XDQL7tdHdSOUaocIpU5Hamz7sKzRVUkxX+cGQh6HpgQNpxeBdFReXy4M2nXNl+bu8D3TZqOHrli9TPPXksvb6JLJVYfF22cIE5huYyYK0uG0I4sRlXZ3fJ8wchZ6TMPHYul/zJvr2iQlNn9eroGELuG8CsLmgXEVkisfjGXDF7D2hDZBztuhllPELadAtFJbk2utiP6gw8aGoRZYQzA9etQtOvim7UYiNS+KTEDsX9qM5Ag6Ywh8mzoK8Bg7qAucnVVODlXCfyXb+IwB5Dtb5kGgk+vwlmAuFjwgVLZcbh3/yqzI45bgAfFtOthLgn8n3nK6HUkC8gThX9+yyTyeZn3ruDHcgK1aur+ckV+/SHgk8gzhqaB23KdUUpE3QwQeuiC9DU7ZFrm7QjsoqCB143rZd2pyrT+wQUtGQRSscCtHIJR1+U2PEPcgUz9begJiGP7RbUI5gpPJigNZFnEH0rbfCXQJZJZbzKBJJrezBBG0ZGaWsd33FOkgTKPpnV3JwrmKl/IEFNg+7Jdgvqs64FtaBmAd09agAX6LjN7IoyQM/01OVm8Cf220qex+W9GwO1E3tzFWa8nraguQF27a0W1IImBbr3vvxteBtZG4on0e4kn667ujnahvKFxJob/f3q/pstkNOm1MMMj07oeN6+CWhpSsgKXAva0wI+5w9khfps5CmdBfXEZQ62oGYjTxEW1BOXOdiCmo08RdwJ0Lfp567kcrjHpzCeJPwKTrhfAtM6pevRvxmCQ4j8FOD/bZoKOvR2gvpVC/mTx5cKrY+OJaHVWbxunT8w3d5T2SOV8YdM3U1/dzkCp30XEDElCny7yGcSi3esLdxiwJlBkw9sDSxZh7Ik8GCZBihcQkNzpPJorcnB/A+3Oi9E/d5lKHNA+3d6ScCUPQjtwhlwNlA0aGs2b5cYQa+b6I5pYc4fLgiCkacxNJ267GWFK2tQTzvRi4MtqM9fvgW1oD4L+JzOVqgF9VnA53S2Qn0G/RcI1QOgyIyO1QAAAABJRU5ErkJggg==")
                        // The fallback is added only when the resource text is non-blank, so a
                        // blank string leaves the category list empty.
                        item.takeUnless { cachedNotice.isBlank() }
                            ?.let(cache::add)
                    }
                }

                // The heading uses the item's own subtitle, while the title, count and refresh
                // text and color come from the payload. The panel is built even when both lists
                // are empty.
                val option =
                    GuessQuestions(
                        subtitle,
                        payload.title,
                        payload.count,
                        payload.refreshText,
                        payload.refreshTextColor,
                        hotQuestions,
                        payload.orWantText,
                        cache,
                    )
                Message2.factory.newGuess(option, id, linkAction, content, sender, nextId = pinText)
            }

            // Builds a FAQ group reply from the category detail's items. An item is kept only when
            // both its id and its text are non-blank.
            support.faq.FaqItem.ContentType.CategoryDetail -> {
                val payload = requireNotNull(categoryDetail)
                val itemList = ArrayList<FaqItem>()
                for (entry in payload.items) {
                    val item =
                        if (entry.id.isBlank() || entry.text.isBlank()) {
                            null
                        } else {
                            FaqItem(entry.id, entry.questionId, entry.text)
                        }
                    item?.let(itemList::add)
                }

                // The group title is the item's title; the payload's own title and subtitle are
                // passed separately.
                val groupTitle = title
                val result =
                    if (itemList.isEmpty()) {
                        null
                    } else {
                        FaqGroup.create(
                            groupTitle,
                            payload.position,
                            payload.title,
                            payload.subtitle,
                            payload.iconUrl,
                            payload.description,
                            itemList,
                        )
                    }
                result?.let {
                    // groupIndex is forwarded as the manual argument, so the reply carries the
                    // caller's group position.
                    Message2.factory.newFaqReply(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        manual = groupIndex,
                        nextId = pinText,
                    )
                }
            }

            // Builds an article answer. The Useful and Useless entries supply the good and bad
            // feedback options.
            support.faq.FaqItem.ContentType.NormalText -> {
                val payload = requireNotNull(articleCard)
                var goodFeedback: FaqAnswer.FeedbackOption? = null
                var badFeedback: FaqAnswer.FeedbackOption? = null
                // When several entries share a type, the last one wins. A later entry with a blank
                // title or answer resets that option to null, even if an earlier entry was valid.
                for (entry in payload.items) {
                    if (entry.type == support.faq.QuestionEntry.Type.Useful) {
                        val label = entry.title
                        val reply = entry.answer
                        val option =
                            if (label.isBlank() || reply.isBlank()) {
                                null
                            } else {
                                FaqAnswer.FeedbackOption(label, reply)
                            }
                        goodFeedback = option
                    } else if (entry.type == support.faq.QuestionEntry.Type.Useless) {
                        val label = entry.title
                        val reply = entry.answer
                        val option =
                            if (label.isBlank() || reply.isBlank()) {
                                null
                            } else {
                                FaqAnswer.FeedbackOption(label, reply)
                            }
                        badFeedback = option
                    }
                }

                // Feedback is enabled only when both options survived. For example, a valid Useful
                // entry with a blank Useless answer gives hasFeedback false, and the good option
                // is still passed along.
                val hasFeedback = goodFeedback != null && badFeedback != null
                val result =
                    if (hasFeedback && (goodFeedback == null || badFeedback == null)) {
                        null
                    } else {
                        // FaqAnswer.create receives the item's title and subtitle together with
                        // the payload's id, image, badge, action label, action URL and heading.
                        FaqAnswer.create(
                            title,
                            subtitle,
                            payload.id,
                            hasFeedback,
                            goodFeedback,
                            badFeedback,
                            payload.imageUrl,
                            payload.badge,
                            payload.actionLabel,
                            payload.actionUrl,
                            payload.heading,
                        )
                    }
                result?.let {
                    Message2.factory.newFaqAnswer(
                        it,
                        id,
                        linkAction,
                        content,
                        sender,
                        nextId = pinText,
                    )
                }
            }

            else -> null
        }
    } catch (error: Throwable) {
        // Any throwable, including a missing payload caught by requireNotNull, is printed and
        // mapped to null, so callers see no exception.
        error.printStackTrace()
        null
    }
