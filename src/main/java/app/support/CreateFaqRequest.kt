/*
 * Opens a support ticket, either as a local-only record or as a Zendesk request, then navigates to
 * the request screen and reports the outcome. Callers build CreateFaqRequest with the ticket
 * parameters and call the suspend execute once. The "within_3_days" type saves metadata, navigates
 * and returns at once. Other types may first fetch a product's shop id on the IO dispatcher, then
 * build a CreateRequest and hand it to Zendesk with a CreateRequestResultCallback. That callback
 * drives the callbackParams lambda, which navigates on success and, on every outcome, stops
 * polling, closes the loading page, calls the caller's callback and records tracking.
 */
package app.support

import android.os.Bundle
import android.os.Looper
import app.chat.Message2
import app.chat.TicketInfo
import app.solraren.getMainHandler
import common.LoadingPage
import app.network2.ApiClient
import app.resources.R.string as StringRes
import app.statistics.StatisticsReporter
import appcontext.AppContextHolder
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.params.ClientInfo
import nav.routes.RouteNavigator
import org.json.JSONObject
import popup.PopupDialog
import prefs.NotificationPrefs
import product.api.ProductApi
import java.util.UUID
import zendesk.support.CreateRequest
import zendesk.support.Support

/**
 * Holds one ticket's parameters. callback receives (success, needCleanTick, requestId). When
 * shouldTrack is set, analyticsBundle is filled in place with is_create, wo_id and success and
 * then logged.
 */
internal class CreateFaqRequest(
    private val ticketType: String,
    private val objectId: String,
    private val ticketSubIds: ArrayList<String>?,
    private val paramsJson: String?,
    private val fromSource: String,
    private val openSupportListFirst: Boolean?,
    private val needBackToHome: Boolean?,
    private val callback: ((success: Boolean, needCleanTick: Boolean, requestId: String) -> Unit)?,
    private val rawOrderJson: String?,
    private val shouldTrack: Boolean,
    private val analyticsBundle: Bundle,
) {
    suspend fun execute() {
        // The within_3_days type never reaches Zendesk: ticketType itself serves as the request
        // id, both in navigation and in the id cache. The caller is then told success, with
        // needCleanTick false and an empty id.
        if (ticketType == "within_3_days") {
            val frequently_tmp = ticketSubIds?.toList() ?: listOf<String>()
            val ticketInfo =
                TicketInfo(
                    objectId = objectId,
                    productShopId = "",
                    ticketType = TicketInfo.TicketType.fromValue(ticketType),
                    subList = frequently_tmp,
                    paramsJson = paramsJson ?: "",
                )
            // The message key is fixed per objectId, unlike the random key used for server tickets
            // further down.
            val message = Message2.factory.newTicket(ticketInfo, "params_${objectId}")
            SupportUtil.saveMetaDataToDatabase(ticketType, message)
            RouteNavigator
                .buildPostcard("/zendesk/request")
                .withString("requestId", ticketType)
                .withString("from", fromSource)
                .withBoolean("open_support_list_first", openSupportListFirst ?: true)
                .withBoolean("need_back_to_home", needBackToHome ?: false)
                .withString("ticket_type", ticketType)
                .withStringArrayList("ticket_sub", ticketSubIds)
                .withString("ticket_target_id", objectId)
                .withString("params_json", paramsJson)
                .navigation()
            ZendeskSupportManager.instance.isPolling = false
            // main-thread check; its result is not used
            Looper.myLooper() == Looper.getMainLooper()
            LoadingPage.close(getMainHandler(), 500L)
            ZendeskSupportManager.instance.cacheRequestId(null, ticketType, ticketType)
            callback?.invoke(true, false, "")
            ZendeskSupportManager.instance.trackOpenTicketResult(true, ticketType, true, "")
            return
        }

        // Only real_pic tickets carry order details: rawOrderJson
        // {"order_id":"7","product_id":"9"} yields "order:7 product:9". A null or unparsable
        // rawOrderJson throws inside runCatching and gives "", and missing keys give empty values
        // through optString.
        val realpicExtra =
            if (ticketType ==
                "real_pic"
            ) {
                kotlin.runCatching {
                    val json = JSONObject(rawOrderJson!!)
                    val orderId = json.optString("order_id")
                    val productId = json.optString("product_id")
                    "order:$orderId product:$productId"
                }.getOrDefault("")
            } else {
                ""
            }

        // shopId is "" for non-product types or when the detail response has no shop. It is null
        // only when the product detail request throws, which is the one case treated as failure
        // below.
        val shopId =
            when {
                ticketType == "product" -> {
                    withContext(Dispatchers.IO) {
                        kotlin.runCatching {
                            ApiClient.Main[ProductApi::class]
                                .getDetail(objectId)
                                .execute()
                                .body()
                                ?.data
                                ?.shop
                                ?.shop_id ?: ""
                        }.getOrNull()
                    }
                }
                else -> {
                    ""
                }
            }

        // Runs when the product lookup threw. It repeats the result lambda's cleanup, shows an
        // error popup and reports failure with needCleanTick true, then returns without creating a
        // request.
        if (shopId == null) {
            ZendeskSupportManager.instance.isPolling = false
            // main-thread check; its result is not used
            Looper.myLooper() == Looper.getMainLooper()
            LoadingPage.close(getMainHandler(), 500L)
            PopupDialog
                .make(
                    AppContextHolder.getContext(),
                    AppContextHolder.getContext().getString(StringRes.zendesk_my_tickets_error_action),
                    1,
                ).dialog
                .runCatching {
                    // runCatching swallows any exception from show(), so the remaining cleanup and
                    // reporting still run.
                    show()
                }
            callback?.invoke(false, true, "")
            ZendeskSupportManager.instance.trackOpenTicketResult(false, "none", true, "shop id is null")
            if (ticketType != "within_3_days" && shouldTrack) {
                analyticsBundle.putString("is_create", "true")
                analyticsBundle.putString("wo_id", "")
                analyticsBundle.putString("success", "false")
                StatisticsReporter.logFirebaseEvent(
                    "button_click",
                    analyticsBundle,
                )
            }
            return
        }

        val params_frequently_tmp = ticketSubIds?.toList() ?: listOf<String>()
        val ticketInfo =
            TicketInfo(
                objectId = objectId,
                productShopId = shopId,
                ticketType = TicketInfo.TicketType.fromValue(ticketType),
                subList = params_frequently_tmp,
                paramsJson = paramsJson ?: "",
            )

        // A random UUID with its hyphens removed (32 hex characters) gives each server ticket a
        // distinct message key.
        val msg_key = UUID.randomUUID().toString().replace("-", "")
        val message = Message2.factory.newTicket(ticketInfo, "params_${msg_key}")
        // The description built from this message becomes the body of the Zendesk request below.
        val description = SupportUtil.buildFaqAutomatText(false, "ticket_params", message)
        // Receives (isSuccess, progress, error text, server request id) from
        // CreateRequestResultCallback; progress is not read here. Navigation happens only on
        // success and uses the server id. Cleanup, the caller's callback and tracking run on every
        // outcome, with needCleanTick always true.
        val callbackParams: (Boolean, Int, String, String) -> Unit = { isSuccess, currentProgress, errMsg, requestId ->
            if (isSuccess) {
                RouteNavigator
                    .buildPostcard("/zendesk/request")
                    .withString("requestId", requestId)
                    .withString("from", fromSource)
                    .withBoolean("open_support_list_first", openSupportListFirst ?: true)
                    .withBoolean("need_back_to_home", needBackToHome ?: false)
                    .withString("ticket_type", ticketType)
                    .withStringArrayList("ticket_sub", ticketSubIds)
                    .withString("ticket_target_id", objectId)
                    .withString("params_json", paramsJson)
                    .navigation()
            }
            ZendeskSupportManager.instance.isPolling = false
            // main-thread check; its result is not used
            Looper.myLooper() == Looper.getMainLooper()
            LoadingPage.close(getMainHandler(), 500L)
            callback?.invoke(isSuccess, true, requestId)
            ZendeskSupportManager.instance.trackOpenTicketResult(isSuccess, requestId, true, errMsg)
            if (ticketType != "within_3_days" && shouldTrack) {
                analyticsBundle.putString("is_create", "true")
                analyticsBundle.putString("wo_id", requestId)
                analyticsBundle.putString("success", isSuccess.toString())
                StatisticsReporter.logFirebaseEvent(
                    "button_click",
                    analyticsBundle,
                )
            }
        }

        // The stored user-info JSON supplies the subject fields. If it is missing or unparsable,
        // clientInfo is null and both fields render in the subject as the text "null".
        val userInfo = NotificationPrefs.get<String?>(UserInfoOnServerSharePre::class.java)
        val clientInfo =
            kotlin.runCatching {
                val json = JSONObject(userInfo!!)
                val name = json.optString("name")
                val spId = json.optString("reseller_phone_number")
                val chId = json.optString("bound_phone_number")
                val whatsappId = json.optString("pic_whatsapp_id")
                // ClientInfo holds (name, reseller number, bound child number, WhatsApp id) in
                // its id, region, nickname and phone fields, as every other caller fills it.
                ClientInfo(
                    name,
                    spId,
                    chId,
                    whatsappId,
                )
            }.getOrNull()

        val nickname = clientInfo?.id
        val childNumber = clientInfo?.nickname

        // The subject is "[M] [type]" followed by childNumber, nickname and objectId. For
        // real_pic, the order details go before objectId and the request is tagged real_pic.
        val request =
            CreateRequest().apply {
                this.id = objectId
                this.subject =
                    "[M] [$ticketType] $childNumber $nickname $objectId"
                this.description = description
                if (ticketType == "real_pic") {
                    this.subject = "[M] [$ticketType] $childNumber $nickname $realpicExtra $objectId"
                    this.tags = listOf<String>("real_pic")
                }
            }
        // If Support has no provider or request provider, the call is skipped and callbackParams
        // never runs. On success, CreateRequestResultCallback caches the returned id against
        // objectId.
        Support.INSTANCE.provider()?.requestProvider()?.createRequest(
            request,
            CreateRequestResultCallback(objectId, callbackParams),
        )
    }
}
