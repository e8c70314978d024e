/*
 * Turns a BPMN process definition into the steps of a support FAQ conversation. The model is
 * parsed once, from the config file the download task saved or else from a bundled raw resource.
 * The constructor then indexes two menu levels and a display count per flow type. resolveFaqItem
 * moves from the user's current node along its first outgoing flow and converts the node it
 * reaches into a FaqItem, chosen by its special_mode property or else by its node type. Property
 * values may hold {key} placeholders that resolveTemplate fills from paramMap, from fetched URL
 * bodies or from a script result; all of this lives in one singleton's plain HashMaps.
 */
package faq

import android.net.Uri
import android.os.Bundle
import appcontext.AppContextHolder
import com.fenreto.feature.common.sharedpref.FaqConfigPathSharePref
import com.fenreto.feature.common.sharedpref.ZendeskFaqAccessUrlHistoryPref
import com.fenreto.feature.common.sharedpref.ZendeskFirstFaqIdsSharePref
import com.fenreto.feature.support.network.response.OrderDataExpression
import faqapi.UrlApi
import support.faq.ArticleCard
import support.faq.Badge
import support.faq.Banner
import support.faq.FaqGroup as CategoryDetail
import support.faq.FaqItem
import support.faq.Hint
import support.faq.OrderSummary
import support.faq.QuestionItem
import support.faq.RealPicProductCard
import support.faq.RecommendedQuestions
import support.faq.Reminder
import support.faq.Section
import support.faq.SkuCard
import support.faq.QuestionEntry as SpecialUsefulItem
import support.faq.Topic as UsefulText
import app.network2.ApiClient
import api.OrderApi
import org.activiti.bpmn.converter.BpmnXMLConverter
import org.activiti.bpmn.model.BpmnModel
import org.activiti.bpmn.model.EndEvent
import org.activiti.bpmn.model.ExtensionElement
import org.activiti.bpmn.model.FlowNode
import org.activiti.bpmn.model.Gateway
import org.activiti.bpmn.model.SequenceFlow
import org.activiti.bpmn.model.StartEvent
import org.activiti.bpmn.model.Task
import org.activiti.engine.impl.util.io.InputStreamSource
import org.json.JSONObject
import userinfo.UserInfo
import prefs.NotificationPrefs
import resources.R
import app.statistics.StatisticsReporter
import app.support.ScriptEvaluator
import app.support.ZendeskSupportManager
import java.io.File
import java.io.FileInputStream
import java.util.HashMap
import kotlin.math.min

class FaqFlowResolver private constructor() {

    companion object {
        /**
         * Building the instance sets initialized and runs the constructor, which parses and
         * indexes the model. Kotlin's default lazy is synchronized, so concurrent first callers
         * still share one instance.
         */
        private val instanceLazy = lazy {
            initialized = true
            FaqFlowResolver()
        }

        /**
         * Lets callers learn whether the singleton, and with it the model parse, exists yet
         * without creating it through getInstance.
         */
        var initialized = false
        fun getInstance(): FaqFlowResolver {
            return instanceLazy.value
        }

        /**
         * Without this name the property's getter would also compile to getInstance() and clash
         * with the function above on the JVM.
         */
        @get:JvmName("instanceValue")
        val instance: FaqFlowResolver get() = getInstance()

        /** Set while FaqConfigDownloadTask fetches a new flow file; the task clears it when done. */
        @Volatile
        var isLoadingConfig = false
    }

    /** Orders flow nodes by ascending [FaqFlowNode.order]. */
    val nodeComparator: Comparator<FaqFlowNode> =
        Comparator { first, second -> compareValues(first.order, second.order) }

    /**
     * One menu entry read from a flow node: its id and name plus its question_id, order,
     * guess_your_question_default_order and special_mode_gyq_icon properties. A missing property
     * gives an empty string, or a null order.
     */
    data class FaqFlowNode(
        var id: String,
        var text: String,
        var questionId: String,
        var order: Int?,
        var recommendedOrder: Int?,
        var iconBase64String: String
    )

    /**
     * Per flow type, the targets of the first branching gateway after that type's start event,
     * sorted by order. loadFlows writes it and getRecommendedQuestions reads it.
     */
    private val childNodesByType: HashMap<String, List<FaqFlowNode>> = HashMap()
    /**
     * Per flow type, the nodes one level below those children, merged into one sorted list.
     * loadFlows fills it, the guess_your_question_for_child branch of resolveFaqItem replaces it
     * with that node's task children, and QuestionQueryTask picks from it.
     */
    val grandchildNodesByType: HashMap<String, List<FaqFlowNode>> = HashMap()
    /**
     * Per flow type, how many questions QuestionQueryTask shows, taken from findStartCount when
     * the flows are loaded.
     */
    val countByType: HashMap<String, Int> = HashMap()
    /**
     * The params string and uid that paramMap was last built from; when either changes,
     * resolveFaqItem rebuilds paramMap and empties urlResultCache.
     */
    private var lastParams: String? = null
    private var lastUid: String? = null
    /**
     * Maps placeholder key to value. It is filled from the caller's params JSON and from values
     * resolveTemplate worked out, so a key resolved once is reused by later templates until the
     * next reset.
     */
    private val paramMap = HashMap<String, String>()

    /**
     * Parsed on first use by getBpmnModel and then kept; a failed parse leaves it null, so the
     * next call tries again.
     */
    private var bpmnModel: BpmnModel? = null

    /**
     * Response body per URL as written in the config, before placeholder expansion, so different
     * expansions of one URL share an entry until resolveFaqItem clears the cache. A blank entry
     * counts as a miss and is fetched again.
     */
    private val urlResultCache = HashMap<String, String>()

    /**
     * The first getInstance call therefore parses the model and indexes every flow before it
     * returns.
     */
    init {
        loadFlows()
    }

    /**
     * An empty index, for example after a parse that failed at construction, triggers another load
     * attempt. An unknown faqType gives an empty list.
     */
    fun getRecommendedQuestions(faqType: String): List<QuestionItem> {
        if (childNodesByType.isEmpty()) {
            loadFlows()
        }
        return childNodesByType[faqType]?.toRecommendedQuestions() ?: emptyList<QuestionItem>()
    }

    /**
     * A member extension, so code outside the class needs the resolver in scope, as
     * QuestionQueryTask gets with with(manager). Entries whose QuestionItem cannot be built are
     * dropped, and the rest keep their order.
     */
    fun List<FaqFlowNode>.toRecommendedQuestions(): List<QuestionItem> {
        return map {
            kotlin.runCatching { QuestionItem(it.id, it.text, it.questionId, it.iconBase64String) }.getOrNull()
        }.filterNotNull()
    }

    /**
     * A saved config file is used only when it exists and is not empty; otherwise the bundled raw
     * resource is parsed. The converter runs with schema validation off and safe XML parsing on.
     * Any exception is swallowed and null is returned, leaving bpmnModel unset for the next try.
     */
    private fun getBpmnModel(): BpmnModel? {
        if (bpmnModel == null) {
            kotlin.runCatching {
                val configPath: String? = NotificationPrefs.get(FaqConfigPathSharePref::class.java)
                val configFile = File(configPath)
                val inputStream = if (configFile.exists() && configFile.length() > 0) {
                    FileInputStream(configFile)
                } else {
                    AppContextHolder.context.resources.openRawResource(R.raw.zaldero_faq_config)
                }
                val converter = BpmnXMLConverter()
                val inputStreamSource = InputStreamSource(inputStream)
                bpmnModel =
                    converter.convertToBpmnModel(inputStreamSource, false, true)
            }
        }
        return bpmnModel
    }


    /**
     * Returns the first start event in the main process whose flow_type property equals faqType
     * after placeholder resolution. The return inside forEach leaves the whole function, because
     * forEach and runCatching are both inline. No match, or any exception, gives null.
     */
    fun findStartEvent(faqType: String): StartEvent? {
        runCatching {
            val bpmn = getBpmnModel()
            bpmn?.mainProcess
                ?.findFlowElementsOfType(StartEvent::class.java)
                ?.forEach { event ->
                    event as StartEvent
                    if (faqType == getPropertyResult(event, "flow_type").first
                    ) {
                        return event
                    }
                }
        }
        return null
    }

    /**
     * Gives the display count for the flow that begins at event. Each gateway whose special_mode
     * is one of the two guess-your-question modes is traced back to its start event. For the first
     * gateway that leads back to this event, the value is special_mode_gyq_grandchild_count, else
     * special_mode_gyqfc_child_count, else 3. Example: S to task T to gateway G, where G has
     * special_mode guess_your_question and special_mode_gyq_grandchild_count 5, gives 5 for S. No
     * matching gateway gives 3.
     */
    fun findStartCount(event: StartEvent): Int {
        val bpmnModel = getBpmnModel()
        val gateways = bpmnModel?.mainProcess?.findFlowElementsOfType(Gateway::class.java)
        val gyqGateways = gateways?.filter { gateway ->
            gateway.hasPropertyValue("special_mode", "guess_your_question") ||
            gateway.hasPropertyValue("special_mode", "guess_your_question_for_child")
        }
        if (gyqGateways.isNullOrEmpty()) {
            return 3
        }
        for (gateway in gyqGateways) {
            var node: FlowNode? = gateway
            // Walk back along the first incoming flow until the start event is reached.
            while (true) {
                try {
                    // The walk stops at a start event, at a node with no incoming flow, at a
                    // source that is not a FlowNode (node becomes null), or on any exception. Only
                    // the first incoming flow is followed, so where paths merge just one branch is
                    // traced.
                    node = if (node != null && node.incomingFlows?.getOrNull(0) != null
                        && node !is StartEvent
                    ) {
                        node.incomingFlows[0].sourceFlowElement as? FlowNode
                    } else {
                        break
                    }
                } catch (ignored: Throwable) {
                    break
                }
            }

            // A gateway whose walk ended at another node, or at null, is passed over and the next
            // gateway is tried.
            if (node?.id == event.id) {
                getPropertyResult(gateway, "special_mode_gyq_grandchild_count").first?.toIntOrNull()?.let {
                    return it
                }
                return getPropertyResult(gateway, "special_mode_gyqfc_child_count").first?.toIntOrNull() ?: 3
            }
        }
        return 3
    }

    /**
     * Finds the gateway whose outgoing flows make up a flow's first menu level. Example: start,
     * then a task, then a gateway with three outgoing flows returns that gateway. The result is
     * null when the chain ends on a non-gateway, or when the branching node's first flow leads
     * straight into another gateway. It is also null for a start event without outgoing flows,
     * where index 0 throws and runCatching catches it.
     */
    private fun findFirstGateway(event: StartEvent): Gateway? {
        runCatching {
            var node = event.outgoingFlows[0].targetFlowElement as? FlowNode
            // Follow single outgoing flows until a node branches.
            while (node != null && !node.outgoingFlows.isNullOrEmpty()) {
                if (node.outgoingFlows?.size!! > 1) {
                    break
                }
                node = node.outgoingFlows[0].targetFlowElement as? FlowNode
            }
            if (node != null && !node.outgoingFlows.isNullOrEmpty()) {
                if (node.outgoingFlows?.get(0)?.targetFlowElement is Gateway) {
                    return null
                }
            }
            return node as? Gateway
        }
        return null
    }

    /**
     * Fills childNodesByType, grandchildNodesByType and countByType from the model. Each start
     * event runs in its own runCatching, so a failure skips only that flow type. Entries are put
     * and never removed, so a reload overwrites the types in the model and keeps any others.
     */
    private fun loadFlows() {
        runCatching {
            val bpmn = getBpmnModel()
            val process = bpmn?.mainProcess ?: return
            val startEvents = process.findFlowElementsOfType(StartEvent::class.java) ?: return
            startEvents.forEach { event ->
                runCatching {
                    event as StartEvent
                    // Only the first property of the first properties element is checked, and its
                    // name must be flow_type. A start event with flow_type in any other position,
                    // or with no properties at all, is skipped; return@forEach ends just this
                    // event.
                    event.extensionElements?.get("properties")?.get(0)?.childElements?.get("property")
                        ?.get(0)?.attributes?.get("name")?.get(0)?.value.let {
                            if ("flow_type" != it) {
                                return@forEach
                            }
                        }
                    // Unlike findStartEvent, this uses the raw value, with no placeholder
                    // resolution.
                    val flowType = event.extensionElements?.get("properties")?.get(0)?.childElements?.get("property")?.get(0)?.attributes?.get("value")?.get(0)?.value
                    if (flowType.isNullOrBlank()) {
                        return@forEach
                    }
                    // When no first gateway is found, both lists stay empty and are still stored
                    // for this type.
                    val firstGate = findFirstGateway(event)
                    val list = ArrayList<FaqFlowNode>()
                    val gyq = ArrayList<FaqFlowNode>()
                    // Each target of the first gateway becomes a first-level entry. An exception
                    // while reading one ends the handling of this start event, so nothing is
                    // stored for its type.
                    firstGate?.outgoingFlows
                        ?.forEach {
                            val node = it.targetFlowElement
                            val id = node.id
                            val text = node.name
                            val questionId = getPropertyResult(it.targetFlowElement as? FlowNode, "question_id").first.orEmpty()
                            val order = getPropertyResult(it.targetFlowElement as? FlowNode, "order").first?.toIntOrNull()
                            val recommendedOrder = getPropertyResult(it.targetFlowElement as? FlowNode, "guess_your_question_default_order").first?.toIntOrNull()
                            val iconBase64String = getPropertyResult(it.targetFlowElement as? FlowNode, "special_mode_gyq_icon").first.orEmpty()
                            list.add(FaqFlowNode(id, text, questionId, order, recommendedOrder, iconBase64String))

                            // The second level is read through the child's first outgoing node,
                            // whose targets are all added; entries from every child go into one
                            // list. Example: gateway to A and B, A to GA with targets x and y, B
                            // to GB with target z, gives children A, B and grandchildren x, y, z
                            // before sorting. A child without an outgoing flow adds nothing.
                            kotlin.runCatching {
                                val secondNode = (it.targetFlowElement as FlowNode).outgoingFlows.get(0).targetFlowElement as FlowNode
                                secondNode.outgoingFlows
                                    .forEach { flow ->
                                        val grandNode = flow.targetFlowElement
                                        val grandId = grandNode.id
                                        val grandText = grandNode.name
                                        val grandQuestionId = getPropertyResult(flow.targetFlowElement as? FlowNode, "question_id").first.orEmpty()
                                        val grandOrder = getPropertyResult(flow.targetFlowElement as? FlowNode, "order").first?.toIntOrNull()
                                        val grandRecommendedOrder = getPropertyResult(flow.targetFlowElement as? FlowNode, "guess_your_question_default_order").first?.toIntOrNull()
                                        val grandIconBase64String = getPropertyResult(flow.targetFlowElement as? FlowNode, "special_mode_gyq_icon").first.orEmpty()
                                        gyq.add(FaqFlowNode(grandId, grandText, grandQuestionId, grandOrder, grandRecommendedOrder, grandIconBase64String))
                                    }
                            }
                        }
                    // countByType comes from findStartCount; if that throws, the two lists already
                    // stored remain.
                    kotlin.runCatching {
                        childNodesByType[flowType.orEmpty()] = list.sortByOrder()
                        grandchildNodesByType[flowType.orEmpty()] = gyq.sortByOrder()
                        countByType[flowType.orEmpty()] = findStartCount(event)
                    }
                }
            }
        }
    }



    /**
     * SpecialUsefulItem is the import alias of QuestionEntry. Returns true when the target of the
     * node's first outgoing flow has a special_useful value, after placeholder resolution, equal
     * to one of its Type values. No outgoing flow, or any other exception, gives false.
     */
    fun hasValidSpecialUseful(node: FlowNode): Boolean {
        runCatching {
            val target = (node.outgoingFlows[0] as SequenceFlow).targetFlowElement
            val value = getPropertyResult(target as? FlowNode, "special_useful").first
            return SpecialUsefulItem.Type.values().firstOrNull { it.value == value } != null
        }
        return false
    }

    /**
     * With no outgoing flow the index error is caught and the answer is false.
     */
    private fun FlowNode.isTaskNext(): Boolean {
        return kotlin.runCatching { outgoingFlows[0].targetFlowElement is Task }.getOrNull() ?: false
    }

    /**
     * Checks every outgoing flow, not only the first; null flows and null targets are skipped.
     */
    private fun FlowNode.hasGatewayNext() : Boolean {
        this.outgoingFlows?.forEach {
            val target = it?.targetFlowElement
            if (target is Gateway) {
                return true
            }
        }
        return false
    }

    /**
     * Matches when any value stored under key equals value; a missing or empty attribute list
     * gives false.
     */
    private fun ExtensionElement.hasAttributeValue(key: String, value: String): Boolean {
        val list = this.attributes[key]
        if (list.isNullOrEmpty()) {
            return false
        }
        list.forEach {
            if (it.value == value) {
                return true
            }
        }
        return false
    }

    /**
     * Looks only in the first properties element and compares raw values, before any placeholder
     * resolution.
     */
    private fun FlowNode.hasPropertyValue(key: String, value: String): Boolean {
        this.extensionElements?.get("properties")?.get(0)?.childElements?.get("property")?.forEach {
            if (it.hasAttributeValue("name", key) && it.hasAttributeValue("value", value)) {
                return true
            }
        }
        return false
    }

    /**
     * sortedBy is stable and puts a null order before every number, so entries without an order
     * come first. Example: orders 2, null, 1 become null, 1, 2.
     */
    private fun List<FaqFlowNode>.sortByOrder(): List<FaqFlowNode> {
        return this.sortedBy { it.order }
    }

    /**
     * Returns the resolved value with ok, or null with a reason. For key order, a missing or blank
     * property gives (null, "order value is null or blank"); a failed placeholder gives
     * resolveTemplate's message. Callers that read only first treat both cases as absent and use
     * their default.
     */
    fun getPropertyResult(node: FlowNode?, propertyKey: String): Pair<String?, String> {
        val value = getPropertyValue(node, propertyKey).orEmpty()
        if (value.isBlank()) {
            return Pair(null, propertyKey + " value is null or blank")
        }
        return resolveTemplate(node, value)
    }

    /**
     * Returns the first value attribute of the first property named propertyKey in the first
     * properties element, unresolved. A matching property without a value attribute is passed over
     * and the search goes on.
     */
    private fun getPropertyValue(node: FlowNode?, propertyKey: String): String? {
        node?.extensionElements?.get("properties")?.get(0)?.childElements
            ?.get("property")?.forEach {
                if (it.hasAttributeValue("name", propertyKey)) {
                    it.attributes["value"]?.let {
                        if (it.isNotEmpty()) {
                            return it[0].value
                        }
                    }
                }
            }
        return null
    }

    /**
     * Replaces each {key} placeholder and returns (text, ok), or (null, reason) as soon as one
     * placeholder fails; the partly replaced text is then dropped. Each key is looked up in
     * paramMap first. Failing that, the node's property named key plus _config is parsed as JSON,
     * holding either a with_js or a without_js block.
     */
    fun resolveTemplate(node: FlowNode?, template: String): Pair<String?, String> {
        var template = template
        // The pattern needs at least one character between the braces, so {} is not a placeholder.
        // Matches come from the original text, and String.replace swaps every occurrence, so a
        // repeated placeholder is fully replaced on its first turn.
        val matchResults = Regex("\\{[^\\}]+\\}").findAll(template).toList().map {
            it.value
        }
        if (matchResults.isEmpty()) {
            return Pair(template, "ok")
        }
        matchResults.forEach { matchStr ->
            kotlin.runCatching {
                // Strips every brace, so {order_id} gives order_id.
                val key = matchStr.replace("{", "").replace("}", "")
                val realStr = paramMap.get(key)

                // A blank stored value counts as missing, so the key is worked out again from its
                // config.
                if (!realStr.isNullOrBlank()) {
                    template = template.replace(matchStr, realStr)
                } else {
                    // For key order_id this reads the property order_id_config of the same node. A
                    // missing property gives empty text, which JSONObject rejects, so the
                    // placeholder fails.
                    val params = getPropertyValue(node, "${key}_config").orEmpty()
                    val config = JSONObject(params)
                    if (config.has("with_js")) {
                        // In the with_js form, param_config maps each script parameter name to an
                        // object with url and result_path. script is the text that ScriptEvaluator
                        // runs with the collected values.
                        val realValueConfig = config.getJSONObject("with_js")
                        val params = realValueConfig.getJSONObject("param_config")
                        val script = realValueConfig.getString("script")
                        val keys = params.keys()
                        val parameters = HashMap<String, String>()
                        val sb = StringBuilder()
                        // This key shadows the placeholder key; here it names a script parameter.
                        keys.forEach { key ->
                            val item = params.getJSONObject(key)
                            val url = item.getString("url")
                            val resultPath = item.getJSONArray("result_path")
                            // The cache key is the unexpanded url, so a hit skips both expansion
                            // and the request.
                            var result = urlResultCache.get(url)
                            if (result.isNullOrBlank()) {
                                // Fills the url's placeholders from paramMap, URL-encoded, before
                                // the request.
                                val tempUrl = expandUrl(url)
                                runCatching {
                                    // execute() makes the request synchronously on the calling
                                    // thread. The body is kept even when the HTTP status or the
                                    // body's success field reports failure. Those cases only add a
                                    // code_message_url note to sb, which shows up in the error
                                    // text if the script reports an error.
                                    val response = ApiClient.Main[UrlApi::class].get(tempUrl).execute()
                                    result = response.body()?.string().orEmpty()
                                    runCatching {
                                        if (!response.isSuccessful) {
                                            sb.append(
                                                "${response.raw().code}_${response.raw().message}_$tempUrl"
                                            )
                                        } else {
                                            val response = JSONObject(result)
                                            if (response.getBoolean("success") != true) {
                                                sb.append(
                                                    "${response.getInt("code")}_${
                                                        response.getString(
                                                            "msg"
                                                        )
                                                    }_$tempUrl"
                                                )
                                            }
                                        }

                                    }
                                }.getOrElse {
                                    // A failed request stores an empty result, which the cache
                                    // treats as a miss next time.
                                    sb.append(
                                        "${it.javaClass.name}_${it.message}_$tempUrl"
                                    )
                                    result = ""
                                }
                                // Cached whatever the outcome, under the unexpanded url.
                                urlResultCache.put(url, result.orEmpty())
                            }

                            // result_path walks into the body one key at a time: while the value
                            // is an object and keys remain, it descends; otherwise that value's
                            // string form becomes the parameter. Example: body
                            // {"data":{"order":{"status":"paid"}}} with path
                            // ["data","order","status"] gives paid. A non-object met early ends
                            // the walk with that value. A missing key, or a body that is not JSON,
                            // throws and fails the placeholder.
                            if (resultPath.length() > 0) {
                                var resultJson = JSONObject(result)
                                for (i in 0 until resultPath.length()) {
                                    val item = resultJson.get(resultPath.get(i).toString())
                                    if (item is JSONObject && i < resultPath.length() - 1) {
                                        resultJson = item
                                        continue
                                    } else {
                                        parameters.put(key, item.toString())
                                        break
                                    }
                                }
                            } else {
                                // An empty path passes the whole body as the parameter.
                                parameters.put(key, result.orEmpty())
                            }
                        }
                        // Its string result is read as JSON below; each read is wrapped, so a
                        // result that is not JSON falls back to a default.
                        val evaluateScript = ScriptEvaluator.evaluateScript(parameters, script)
                        // If the script names an access_url, it is requested here; any failure of
                        // that request is ignored.
                        runCatching {
                            val accessUrl = JSONObject(evaluateScript).optString("access_url")
                            val accessMode = JSONObject(evaluateScript).optString("access_url_mode")
                            visitAccessUrl(accessUrl, accessMode)
                        }
                        // A result with state error fails the placeholder; the message carries the
                        // script's content and the request notes gathered in sb.
                        val error = kotlin.runCatching {
                            JSONObject(evaluateScript).optString("state") == "error"
                        }.getOrDefault(false)
                        val jsErrorMsg = kotlin.runCatching {
                            JSONObject(evaluateScript).optString("content")
                        }.getOrDefault("")
                        if (error) {
                            return Pair(
                                null,
                                "get real value from js error $jsErrorMsg $sb"
                            )
                        }
                        // A result that is not JSON is used whole as the content; a JSON result
                        // without content gives empty text.
                        val content = kotlin.runCatching {
                            JSONObject(evaluateScript).optString("content")
                        }.getOrDefault(evaluateScript)
                        val expressDetail = kotlin.runCatching {
                            JSONObject(evaluateScript).optString("express_array")
                        }.getOrDefault("")

                        // When the script returns express_array, the value becomes a marker that
                        // resolveFaqItem splits later. Example: express_array a$$b and content
                        // Shipped give special_mode_order_expressa$$b[#$#]Shipped. The item
                        // branches strip the prefix and split on [#$#], taking Shipped as the
                        // description, then split the first part on $$ into a and b.
                        val realStr = if (expressDetail.isBlank()) {
                            content
                        } else {
                            "special_mode_order_express${expressDetail}[#\$#]$content"
                        }

                        // Blank content is substituted but not stored, so the key is computed
                        // again the next time it appears.
                        template = template.replace(matchStr, realStr)
                        if (!content.isBlank()) {
                            paramMap.put(key, realStr)
                        }
                    } else if (config.has("without_js")) {
                        val realValueConfig = config.getJSONObject("without_js")
                        val url = realValueConfig.getString("url")
                        val resultPath = realValueConfig.getJSONArray("result_path")
                        var result = urlResultCache.get(url)
                        var error = ""
                        // Same fetch, cache and result_path rules as the with_js parameters above.
                        if (result.isNullOrBlank()) {
                            val tempUrl = expandUrl(url)
                            runCatching {
                                val response = ApiClient.Main[UrlApi::class].get(tempUrl).execute()
                                result = response.body()?.string().orEmpty()
                                error = runCatching {
                                    if (!response.isSuccessful) {
                                        "${response.raw().code}_${response.raw().message}_$tempUrl"
                                    } else {
                                        val response = JSONObject(result)
                                        if (response.getBoolean("success") != true) {
                                            "${response.getInt("code")}_${
                                                response.getString(
                                                    "msg"
                                                )
                                            }_$tempUrl"
                                        } else {
                                            ""
                                        }
                                    }
                                }.getOrDefault("")
                            }.getOrElse {
                                error = "${it.javaClass.name}_${it.message}_$tempUrl"
                                result = ""
                            }

                            urlResultCache.put(url, result.orEmpty())
                        }
                        if (resultPath.length() > 0) {
                            var tempResult = result
                            var resultJson = JSONObject(tempResult)
                            for (i in 0 until resultPath.length()) {
                                val item = resultJson.get(resultPath.get(i).toString())
                                if (item is JSONObject && i < resultPath.length() - 1) {
                                    resultJson = item
                                    continue
                                } else {
                                    tempResult = item.toString()
                                    break
                                }
                            }
                            result = tempResult
                        }

                        if (null == result) {
                            return Pair(
                                null,
                                "get real str from web fail $error"
                            )
                        }
                        // Unlike the script form, the value goes into paramMap even when it is
                        // empty.
                        template = template.replace(matchStr, result.orEmpty())
                        paramMap.put(key, result.orEmpty())
                    }

                }
            }.onFailure { error ->
                return Pair(null, error.javaClass.name + "_" + error.message)
            }
        }
        // Reached only when every placeholder was handled; a placeholder whose config had neither
        // block stays in the text as written.
        return Pair(template, "ok")
    }

    /**
     * Requests url after filling its placeholders with URL-encoded paramMap values; an unknown key
     * becomes empty. The response is not read, and only exceptions reach the caller.
     */
    private fun visitAccessUrl(url: String, mode: String) {
        if (url.isBlank()) {
            return
        }
        val matchResults = Regex("\\{[^\\}]+\\}").findAll(url).toList().map {
            it.value
        }
        var realUrl = url

        matchResults.forEach { matchStr ->
            val key = matchStr.replace("{", "").replace("}", "")
            val realStr = paramMap.get(key).orEmpty()
            realUrl = realUrl.replace(matchStr, Uri.encode(realStr))
        }

        // In one_per_day mode, the history pref holds the visited urls appended one after another
        // without a separator, and a substring test decides whether to skip. The unexpanded url is
        // stored, so later visits with other parameter values are skipped as well. Any other mode
        // sends the request every time.
        when (mode) {
            "one_per_day" -> {
                val history = NotificationPrefs.get<String>(
                    ZendeskFaqAccessUrlHistoryPref::class.java
                )
                if (!history.contains(url)) {
                    ApiClient.Main[UrlApi::class].get(realUrl).execute()
                    NotificationPrefs.put(ZendeskFaqAccessUrlHistoryPref::class.java,
                        history + url)
                }
            }
            else -> {
                ApiClient.Main[UrlApi::class].get(realUrl).execute()
            }
        }
    }

    /**
     * Same substitution as visitAccessUrl. Example: path/{order_id} with order_id set to A 1 gives
     * path/A%201; a key missing from paramMap leaves an empty segment.
     */
    private fun expandUrl(url: String): String {
        var result = url
        val matchResults = Regex("\\{[^\\}]+\\}").findAll(url).toList().map {
            it.value
        }
        if (matchResults.isEmpty()) {
            return url
        }
        matchResults.forEach { matchStr ->
            val key = matchStr.replace("{", "").replace("}", "")
            val realStr = paramMap.get(key).orEmpty()
            result = result.replace(matchStr, Uri.encode(realStr))
        }
        return result
    }

    /**
     * The product card for a product the user picked; null when the product lacks a field the card
     * needs.
     */
    fun getProductIntent(product: UserInfo?): SkuCard? = SkuCard.fromProduct(product)

    /**
     * Fetches the order synchronously and maps its data through OrderSummary.fromOrderData. A null
     * orderId is passed on as is, and any exception gives null.
     */
    fun fetchOrderData(orderId: String?): OrderSummary? {
        return kotlin.runCatching {
            val orderData: OrderDataExpression? =
                ApiClient.Main[OrderApi::class].getOrder(orderId).execute().body()
            OrderSummary.fromOrderData(orderData?.data)
        }.getOrNull()
    }

    /**
     * Main entry: from node currentFaqItemId it steps along the first outgoing flow and describes
     * the node it reaches. FaqFetchTask passes its keyword as ticketId, its question as
     * currentFaqItemId, its sessionId as lastFeedback and the request's sessionId as uid. The
     * result is (item, ok) or (null, reason). (null, ok) means the item could not be built or the
     * node is of an unhandled kind, and any exception in the main body becomes (null,
     * class_message).
     */
    fun resolveFaqItem(
        ticketId: String,
        faqType: String,
        currentFaqItemId: String?,
        lastFeedback: String?,
        params: String?,
        uid: String
    ): Pair<FaqItem?, String> {
        if (ticketId.isBlank()) {
            return Pair(null, "ticket id  is blank")
        }

        if (faqType.isBlank()) {
            return Pair(null, "faq type is blank")
        }

        // A null id means the flow is starting: the start event for faqType is looked up and the
        // call repeats with its id. With no start event the id is empty, and the next check
        // rejects it with faq item id is blank.
        if (currentFaqItemId == null) {
            val startEvent = findStartEvent(faqType)
            return resolveFaqItem(
                ticketId,
                faqType,
                startEvent?.id ?: "",
                lastFeedback,
                params,
                uid
            )
        }

        if (currentFaqItemId.isBlank()) {
            return Pair(null, "faq item id is blank")
        }

        // && binds tighter than ||, so this reads (params non-blank and different from lastParams)
        // or uid changed. Values are read with optString, so numbers and nested objects land in
        // paramMap in string form; for example {"order_id":123} gives order_id -> "123".
        // lastParams and lastUid are updated whether or not params parses as JSON.
        if (params?.isNotBlank() == true && lastParams != params || lastUid != uid) {
            paramMap.clear()
            lastParams = params
            lastUid = uid
            runCatching {
                val json = JSONObject(params)
                val keys = json.keys()
                keys.forEach {
                    paramMap.put(it, json.optString(it))
                }
            }
            // Cached bodies came from urls expanded with the old values, so they are dropped along
            // with them.
            urlResultCache.clear()
        }

        kotlin.runCatching {
            // A missing node, or a target that is not a FlowNode, throws NullPointerException
            // here; an empty outgoing list throws from get(0). The catch at the end turns either
            // into the exception's class and message, for example
            // java.lang.NullPointerException_null.
            val currentFlowNode = getBpmnModel()?.getFlowElement(currentFaqItemId) as? FlowNode
            var node = currentFlowNode?.outgoingFlows?.get(0)?.targetFlowElement as? FlowNode
                ?: throw NullPointerException()
            // preNode is the same node as currentFlowNode, looked up again; it is the node being
            // left, and node is the one being entered.
            val preNode = getBpmnModel()?.getFlowElement(currentFaqItemId) as? FlowNode
            if (preNode != null) {
                // Two faq_flow events are logged, one for the node left and one for the node
                // entered. flow_node_type joins the stat_node_type_pre property with the node's
                // class name, so an ExclusiveGateway without that property logs ExclusiveGateway.
                StatisticsReporter.logFirebaseEvent(
                    "faq_flow", Bundle().apply {
                        putString("flow_type", faqType)
                        putString(
                            "question_id",
                            getPropertyResult(preNode, "question_id").first.orEmpty()
                        )
                        putString("bpmn_id", preNode.id)
                        putString(
                            "flow_node_type",
                            getPropertyResult(preNode, "stat_node_type_pre").first.orEmpty() + preNode.javaClass.simpleName
                        )
                    }
                )
            }

            StatisticsReporter.logFirebaseEvent(
                "faq_flow", Bundle().apply {
                    putString("flow_type", faqType)
                    putString(
                        "question_id",
                        getPropertyResult(node, "question_id").first.orEmpty()
                    )
                    putString("bpmn_id", node.id)
                    putString(
                        "flow_node_type",
                        getPropertyResult(node, "stat_node_type_pre").first.orEmpty() + node.javaClass.simpleName
                    )
                }
            )

            //初始化创建参数检测
            if (preNode is StartEvent) {
                // Leaving a start event first resolves its init_params template. The resolution
                // fills paramMap as a side effect, and if it fails the step stops here.
                val initParams = getPropertyValue(preNode, "init_params")

                if (
                    !initParams.isNullOrBlank()
                    &&
                    resolveTemplate(preNode, initParams).first == null
                ) {
                    return Pair(null, "init param get fail")
                }

            }

            // An access_url on the node being left is requested now, with one_per_day as the
            // default mode. A request that throws fails the whole step through the final catch.
            val accessUrl = getPropertyResult(preNode, "access_url").first.orEmpty()
            val accessUrlMode =
                getPropertyResult(preNode, "access_url_mode").first ?: "one_per_day"
            visitAccessUrl(accessUrl, accessUrlMode)

            val specialMode = getPropertyResult(preNode, "special_mode").first.orEmpty()
            // A node left in choose_one_next_gate mode picks its successor by value.
            // {special_mode_cong_next_value} is resolved on it, and the outgoing flow whose name
            // equals the result is taken, the last one if several match. Example: value paid with
            // flows named paid and unpaid moves to the target of paid. No match keeps the first
            // flow's target.
            if (specialMode == "choose_one_next_gate") {
                val specialModeCong =
                    resolveTemplate(preNode, "{special_mode_cong_next_value}").first
                        ?: return Pair(
                            null,
                            "special_mode_cong_next_value fail"
                        )

                preNode?.outgoingFlows?.forEach { flow ->
                    if (specialModeCong == flow?.name) {
                        // A matching flow whose target is not a FlowNode throws here and fails the
                        // step.
                        node = (flow.targetFlowElement as? FlowNode)!!
                    }
                }

            }

            // A special_mode on the entered node picks the item kind, and each branch returns. A
            // node with no special_mode, or one not listed here, falls through to the node-type
            // checks below.
            when (getPropertyResult(node, "special_mode").first) {
                "guess_your_question" -> {
                    // guess_your_question shows a two-level picker. The first level is the indexed
                    // children for this flow type. The second is a count-sized pick from the
                    // indexed grandchildren, which on a type's first pick favours entries with a
                    // default order (see pickQuestions). count defaults to 3, and the change
                    // button colour to #000000.
                    val recommendedTitle =
                        getPropertyResult(node, "special_mode_gyq_grandchild_title").first.orEmpty()
                    val changBtns =
                        getPropertyResult(node, "special_mode_gyq_grandchild_change").first.orEmpty()
                    val changColorBtns =
                        getPropertyResult(
                            node,
                            "special_mode_gyq_grandchild_change_color"
                        ).first ?: "#000000"
                    val childTitle =
                        getPropertyResult(node, "special_mode_gyq_child_title").first.orEmpty()
                    val count =
                        getPropertyResult(node, "special_mode_gyq_grandchild_count").first?.toIntOrNull()
                            ?: 3

                    val grandchildQuestions = grandchildNodesByType[faqType].orEmpty()
                    // The full first level is passed along as a mutable copy.
                    val questionList = getRecommendedQuestions(faqType)
                    val numberOfItems = pickQuestions(
                        faqType,
                        grandchildQuestions,
                        count,
                        emptyList()
                    ).toRecommendedQuestions()
                    // A RecommendedQuestions that cannot be built is passed as null rather than
                    // failing the step; the total grandchild count goes in next to the picked
                    // ones.
                    val secondLayerRecommendedQuestions = kotlin.runCatching {
                        RecommendedQuestions(
                            recommendedTitle,
                            changBtns,
                            changColorBtns,
                            childTitle,
                            grandchildQuestions.size,
                            numberOfItems,
                            questionList.toMutableList()
                        )
                    }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    // If FaqItem's constructor throws, the step returns (null, ok); every branch
                    // below builds its item the same way.
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.RecommendedQuestions,
                            faqType,
                            false,
                            taskNext,
                            false,
                            switchToManual,
                            inputHint,
                            recommendedQuestions = secondLayerRecommendedQuestions
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "guess_your_question_for_child" -> {
                    // guess_your_question_for_child lists this node's own task targets, skipping
                    // other kinds, using the gyqfc properties and a default count of 3.
                    val childTitle =
                        getPropertyResult(node, "special_mode_gyqfc_child_title").first.orEmpty()
                    val changBtns =
                        getPropertyResult(node, "special_mode_gyqfc_child_change").first.orEmpty()
                    val changColorBtns =
                        getPropertyResult(
                            node,
                            "special_mode_gyqfc_child_change_color"
                        ).first ?: "#000000"
                    val moreTitle =
                        getPropertyResult(node, "special_mode_gyqfc_more_title").first.orEmpty()
                    val count =
                        getPropertyResult(node, "special_mode_gyqfc_child_count").first?.toIntOrNull()
                            ?: 3
                    val gyqfcChildNodes = ArrayList<FaqFlowNode>()
                    node.outgoingFlows?.forEach { flow ->
                        val child = flow.targetFlowElement as? Task ?: return@forEach
                        val id = child.id
                        val text = child.name
                        val questionId = getPropertyResult(child, "question_id").first.orEmpty()
                        val order = getPropertyResult(child, "order").first?.toIntOrNull()
                        val recommendedOrder =
                            getPropertyResult(child, "guess_your_question_default_order").first?.toIntOrNull()
                        gyqfcChildNodes.add(FaqFlowNode(id, text, questionId, order, recommendedOrder, ""))
                    }
                    // Replaces the type's grandchild index with these children, so later
                    // QuestionQueryTask calls pick from them; countByType keeps its old value.
                    grandchildNodesByType[faqType] = gyqfcChildNodes.sortByOrder()
                    // The pick works on the list in flow order, not on the sorted copy stored just
                    // above.
                    val numberOfItems = pickQuestions(
                        faqType,
                        gyqfcChildNodes,
                        count,
                        emptyList()
                    ).toRecommendedQuestions()
                    val childrenQuestion = kotlin.runCatching {
                        RecommendedQuestions(
                            childTitle,
                            changBtns,
                            changColorBtns,
                            moreTitle,
                            gyqfcChildNodes.size,
                            numberOfItems,
                            emptyList()
                        )
                    }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.RecommendedQuestions,
                            faqType,
                            false,
                            taskNext,
                            false,
                            switchToManual,
                            inputHint,
                            recommendedQuestions = childrenQuestion
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "web_content" -> {
                    // web_content requires special_mode_wc_url; without it the step fails with
                    // getPropertyResult's reason. Width and height default to 1 and the width rate
                    // to 1.0.
                    val webUrl = getPropertyResult(node, "special_mode_wc_url")
                    val url =
                        webUrl.first ?: return Pair(null, webUrl.second)
                    val width =
                        getPropertyResult(node, "special_mode_wc_width").first?.toIntOrNull() ?: 1
                    val height =
                        getPropertyResult(node, "special_mode_wc_height").first?.toIntOrNull() ?: 1
                    val widthRate =
                        getPropertyResult(node, "special_mode_wc_width_rate").first?.toFloatOrNull()
                            ?: 1.0F
                    val banner = kotlin.runCatching { Banner(url, width, height, widthRate) }
                        .getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    // hasGatewayNext looks at every outgoing flow, while isTaskNext looks only at
                    // the first.
                    val gatewayNext = node.hasGatewayNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.WebViewContent,
                            faqType,
                            false,
                            taskNext,
                            gatewayNext,
                            switchToManual,
                            inputHint,
                            banner = banner
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "order_card" -> {
                    // order_card fetches the order named by paramMap's order_id synchronously. A
                    // failed fetch leaves orderSummary null, and the step still succeeds.
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val orderSummary = fetchOrderData(paramMap.get("order_id"))
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.OrderStyleCard,
                            faqType,
                            true,
                            taskNext,
                            true,
                            switchToManual,
                            inputHint,
                            orderSummary = orderSummary
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "image_content" -> {
                    // image_content here and video_content below need a url and take width and
                    // height, each defaulting to 1, plus an optional mime type.
                    val imageUrl = getPropertyResult(node, "special_mode_ic_url")
                    val url =
                        imageUrl.first ?: return Pair(null, imageUrl.second)
                    val width =
                        getPropertyResult(node, "special_mode_ic_width").first?.toIntOrNull() ?: 1
                    val height =
                        getPropertyResult(node, "special_mode_ic_height").first?.toIntOrNull() ?: 1
                    val mimeType =
                        getPropertyResult(node, "special_mode_ic_mime_type").first.orEmpty()
                    val image = kotlin.runCatching { Hint(url, width, height, mimeType) }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val gatewayNext = node.hasGatewayNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.ImageContent,
                            faqType,
                            false,
                            taskNext,
                            gatewayNext,
                            switchToManual,
                            inputHint,
                            image = image
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "video_content" -> {
                    val videoUrl = getPropertyResult(node, "special_mode_vc_url")
                    val url =
                        videoUrl.first ?: return Pair(null, videoUrl.second)
                    val width =
                        getPropertyResult(node, "special_mode_vc_width").first?.toIntOrNull() ?: 1
                    val height =
                        getPropertyResult(node, "special_mode_vc_height").first?.toIntOrNull() ?: 1
                    val mimeType =
                        getPropertyResult(node, "special_mode_vc_mime_type").first.orEmpty()
                    val video = kotlin.runCatching { Badge(url, width, height, mimeType) }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val gatewayNext = node.hasGatewayNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.VideoContent,
                            faqType,
                            false,
                            taskNext,
                            gatewayNext,
                            switchToManual,
                            inputHint,
                            video = video
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "file_content" -> {
                    // file_content needs a url; a missing or non-numeric size becomes 1, and a
                    // missing title or mime type becomes empty text.
                    val fileUrl = getPropertyResult(node, "special_mode_fc_url")
                    val url =
                        fileUrl.first
                            ?: return Pair(null, fileUrl.second)
                    val fileName =
                        getPropertyResult(node, "special_mode_fc_title").first.orEmpty()
                    val fileSize =
                        getPropertyResult(node, "special_mode_fc_size").first?.toLongOrNull() ?: 1L
                    val mimeType =
                        getPropertyResult(node, "special_mode_fc_mime_type").first.orEmpty()
                    val file =
                        kotlin.runCatching { Reminder(url, fileName, fileSize, mimeType) }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val gatewayNext = node.hasGatewayNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.FileContent,
                            faqType,
                            false,
                            taskNext,
                            gatewayNext,
                            switchToManual,
                            inputHint,
                            file = file
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "choose_one_next_gate" -> {
                    val text_color = getPropertyResult(node, "text_color").first ?: "#000000"
                    val link_text_color =
                        getPropertyResult(node, "link_text_color").first ?: "#F44336"
                    val expand_text =
                        getPropertyResult(node, "item_expand_text").first
                            ?: "Lihat selengkapnya  ▼"
                    val expand_text_color =
                        getPropertyResult(node, "item_expand_color").first ?: "#666666"
                    val close_text =
                        getPropertyResult(node, "item_collapse_text").first
                            ?: "Lihat lebih sedikit  ▲"
                    val close_text_color =
                        getPropertyResult(node, "item_collapse_color").first ?: "#666666"

                    // A failed resolution of the name ends the step with its reason.
                    val expendProperty = resolveTemplate(node, node.name)
                    val text = expendProperty.first ?: return Pair(null, expendProperty.second)
                    // A name that resolved to the order express marker becomes an order express
                    // card. After the split on [#$#], the part before gives the express lines,
                    // split on $$, and the part after gives the description. A marker without
                    // [#$#] throws at index 1, and the step fails with that exception.
                    if (text.startsWith("special_mode_order_express")) {
                        val original = text.replace("special_mode_order_express", "")
                        val expressArray = original.split("[#\$#]")[0].split("$\$")
                        val templateList = ArrayList(expressArray)
                        val id = node.id
                        val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                        val taskNext = node.isTaskNext()
                        // gatewayNext is set when the next node has no valid special_useful value.
                        val gatewayNext = !hasValidSpecialUseful(node)
                        val switchToManual = getPropertyResult(
                            node,
                            "switch_to_manual_directly"
                        ).first == "true"
                        val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                        val desc = original.split("[#\$#]")[1]
                        val orderExpressCard = kotlin.runCatching {
                            Section(
                                desc,
                                templateList,
                                emptyList()
                            )
                        }.getOrNull()
                        val faqItem = kotlin.runCatching {
                            FaqItem(
                                id,
                                questionId,
                                FaqItem.ContentType.OrderExpress,
                                faqType,
                                false,
                                taskNext,
                                gatewayNext,
                                switchToManual,
                                inputHint,
                                orderExpressCard = orderExpressCard
                            )
                        }.getOrNull()
                        return Pair(faqItem, "ok")
                    }
                    val articleCard = kotlin.runCatching {
                        ArticleCard(
                            text,
                            text_color,
                            link_text_color,
                            emptyList(),
                            expand_text,
                            expand_text_color,
                            close_text,
                            close_text_color
                        )
                    }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.NormalText,
                            faqType,
                            false,
                            taskNext,
                            true,
                            switchToManual,
                            inputHint,
                            articleCard = articleCard
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "real_pic_product_card" -> {
                    // real_pic_product_card reads its fields from the support manager's
                    // ticketDataCache entry for ticketId, parsed as JSON. A missing entry or
                    // invalid JSON leaves every field empty, labels included, and the step still
                    // succeeds.
                    var title = ""
                    var productIdPreTitle = ""
                    var productId = ""
                    var orderIdPreTitle = ""
                    var orderId = ""
                    var sendLabel = ""
                    var sendData = ""
                    var viewBtnDesc = ""
                    var viewBtnTargetUrl = ""
                    var imageUrl = ""
                    kotlin.runCatching {
                        val cacheData = ZendeskSupportManager.INSTANCE.ticketDataCache[ticketId]!!
                        val json = JSONObject(cacheData)
                        title = json.optString("product_title")
                        productIdPreTitle = "Nomor Produk: "
                        productId = json.optString("product_id")
                        orderIdPreTitle = "Nomor Pesanan: "
                        orderId = json.optString("order_id")
                        sendLabel = "Pembeli: "
                        sendData = json.optString("send_info")
                        viewBtnDesc = "Lihat"
                        viewBtnTargetUrl = json.optString("info_url")
                        imageUrl = json.optString("image_url")
                    }

                    val productCard = kotlin.runCatching {
                        RealPicProductCard(
                            title,
                            productIdPreTitle,
                            productId,
                            orderIdPreTitle,
                            orderId,
                            sendLabel,
                            sendData,
                            viewBtnDesc,
                            viewBtnTargetUrl,
                            imageUrl
                        )
                    }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val gatewayNext = node.hasGatewayNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.RealPicProductStyleCard,
                            faqType,
                            true,
                            taskNext,
                            gatewayNext,
                            switchToManual,
                            inputHint,
                            realPicProductCard = productCard
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                "card_perfer_product" -> {
                    // card_perfer_product requires name, id, id pretitle, price, price pretitle
                    // and image url; the first one missing, checked in that order, ends the step
                    // with its reason. Button texts and the target url default to empty, and only
                    // the exact value true in special_mode_cpp_copy_btn_hide hides the button.
                    // SkuCard.create is not wrapped, so if it throws the whole step fails.
                    val title = getPropertyResult(node, "special_mode_cpp_name")
                    val productId = getPropertyResult(node, "special_mode_cpp_id")
                    val productIdPreTitle =
                        getPropertyResult(node, "special_mode_cpp_id_pretitle")
                    val price = getPropertyResult(node, "special_mode_cpp_price")
                    val priceDesc = getPropertyResult(node, "special_mode_cpp_price_pretitle")
                    val imageUrl = getPropertyResult(node, "special_mode_cpp_image_url")
                    val titleText =
                        title.first
                            ?: return Pair(null, title.second)
                    val productIdText =
                        productId.first ?: return Pair(null, productId.second)
                    val productIdPreTitleText = productIdPreTitle.first
                        ?: return Pair(null, productIdPreTitle.second)
                    val priceText =
                        price.first ?: return Pair(null, price.second)
                    val priceDescText =
                        priceDesc.first ?: return Pair(null, priceDesc.second)
                    val buyBtnHide =
                        getPropertyResult(node, "special_mode_cpp_copy_btn_hide").first.orEmpty() == "true"
                    val buyBtnDesc =
                        getPropertyResult(node, "special_mode_cpp_copy_btn_desc").first.orEmpty()
                    val viewBtnDesc =
                        getPropertyResult(node, "special_mode_cpp_view_btn_desc").first.orEmpty()
                    val viewBtnTargetUrl =
                        getPropertyResult(node, "special_mode_cpp_view_btn_target_url").first.orEmpty()
                    val imageUrlText =
                        imageUrl.first ?: return Pair(null, imageUrl.second)
                    val preferProductCard = SkuCard.create(
                        titleText,
                        productIdPreTitleText,
                        productIdText,
                        priceDescText,
                        priceText,
                        buyBtnHide,
                        buyBtnDesc,
                        viewBtnDesc,
                        viewBtnTargetUrl,
                        imageUrlText
                    )
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.ProductStyleCard,
                            faqType,
                            true,
                            taskNext,
                            true,
                            switchToManual,
                            inputHint,
                            preferProductCard = preferProductCard
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }

                else -> {
                }
            }

            // When an end event is entered and the node being left has a special_useful value
            // matching a SpecialUsefulItem.Type, a feedback reply is shown; otherwise the item is
            // a plain End item.
            if (node is EndEvent) {
                val value = getPropertyResult(preNode, "special_useful").first
                val validity = SpecialUsefulItem.Type.values().firstOrNull { it.value == value }
                return if (validity == null) {
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val endItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.End,
                            faqType,
                            true,
                            false,
                            false,
                            switchToManual,
                            inputHint
                        )
                    }.getOrNull()
                    Pair(endItem, "ok")
                } else {
                    val text_color =
                        getPropertyResult(node, "text_color").first ?: "#000000"
                    val link_text_color =
                        getPropertyResult(node, "link_text_color").first ?: "#F44336"
                    // The reply text depends on two tests: whether the flow type is within_3_days,
                    // and whether the type is Useful or another one. Example: within_3_days, a
                    // left node whose value matches Useful and no three_day_valid_text property
                    // gives the built-in fallback for that case. The texts come from the node
                    // left, the colours from the end event.
                    val text = if (faqType == "within_3_days") {
                        if (validity == SpecialUsefulItem.Type.Useful) {
                            getPropertyResult(preNode, "three_day_valid_text").first
                                ?: "Terima kasih atas ulasannya"
                        } else {
                            getPropertyResult(preNode, "three_day_invalid_text").first
                                ?: "Terima kasih atas ulasannya"
                        }
                    } else {
                        if (validity == SpecialUsefulItem.Type.Useful) {
                            getPropertyResult(preNode, "normal_valid_text").first
                                ?: "Sudah menemukan jawaban?\n<a href=\"nipspecial://close_ticket\">Klik di sini untuk mengakhiri konsultasi >> </a>"
                        } else {
                            getPropertyResult(preNode, "normal_invalid_text").first
                                ?: "Mohon maaf, silakan memilih pertanyaan lain yang lebih sesuai"
                        }
                    }
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val switchToManual =
                        getPropertyResult(node, "switch_to_manual_directly").first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    // lastFeedback becomes the reply's parent message id; null gives empty text.
                    val parentMessageId = lastFeedback.orEmpty()
                    // UsefulText is the import alias of Topic.
                    val usefulText = kotlin.runCatching {
                        UsefulText(
                            parentMessageId,
                            text,
                            text_color,
                            link_text_color,
                            emptyList(),
                            "",
                            "",
                            "",
                            ""
                        )
                    }.getOrNull()
                    val endItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.UsefulText,
                            faqType,
                            false,
                            false,
                            false,
                            switchToManual,
                            inputHint,
                            usefulText = usefulText
                        )
                    }.getOrNull()
                    Pair(endItem, "ok")
                }
            }

            // Entering a task shows its name, with placeholders resolved, as an article card, or
            // as an order express card when it resolves to the marker. A failed resolution ends
            // the step with its reason.
            if (node is Task) {
                val text_color = getPropertyResult(node, "text_color").first ?: "#000000"
                val link_text_color =
                    getPropertyResult(node, "link_text_color").first ?: "#F44336"
                val expand_text =
                    getPropertyResult(node, "item_expand_text").first
                        ?: "Lihat selengkapnya  ▼"
                val expand_text_color =
                    getPropertyResult(node, "item_expand_color").first ?: "#666666"
                val close_text =
                    getPropertyResult(node, "item_collapse_text").first
                        ?: "Lihat lebih sedikit  ▲"
                val close_text_color =
                    getPropertyResult(node, "item_collapse_color").first ?: "#666666"

                val expendProperty = resolveTemplate(node, node.name)
                val text = expendProperty.first ?: return Pair(null, expendProperty.second)
                if (text.startsWith("special_mode_order_express")) {
                    val original = text.replace("special_mode_order_express", "")
                    val expressArray = original.split("[#\$#]")[0].split("$\$")
                    val templateList = ArrayList(expressArray)
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val gatewayNext = !hasValidSpecialUseful(node)
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val desc = original.split("[#\$#]")[1]
                    val orderExpressCard = kotlin.runCatching {
                        Section(
                            desc,
                            templateList,
                            emptyList()
                        )
                    }.getOrNull()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.OrderExpress,
                            faqType,
                            false,
                            taskNext,
                            gatewayNext,
                            switchToManual,
                            inputHint,
                            orderExpressCard = orderExpressCard
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }
                val articleCard = kotlin.runCatching {
                    ArticleCard(
                        text,
                        text_color,
                        link_text_color,
                        emptyList(),
                        expand_text,
                        expand_text_color,
                        close_text,
                        close_text_color
                    )
                }.getOrNull()
                val id = node.id
                val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                val taskNext = node.isTaskNext()
                val switchToManual = getPropertyResult(
                    node,
                    "switch_to_manual_directly"
                ).first == "true"
                val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                val faqItem = kotlin.runCatching {
                    FaqItem(
                        id,
                        questionId,
                        FaqItem.ContentType.NormalText,
                        faqType,
                        true,
                        taskNext,
                        true,
                        switchToManual,
                        inputHint,
                        articleCard = articleCard
                    )
                }.getOrNull()
                return Pair(faqItem, "ok")
            }

            // Entering a gateway lets its targets decide the item. More than one target with a
            // gateway among them fails, and a single gateway target gives a text item. Targets
            // that all carry special_useful give text with those answers, and an end event among
            // the targets gives text. Anything else gives a category list of the targets.
            if (node is Gateway) {
                val nextNodes = ArrayList<FlowNode>()
                var hasGatewayNext = false
                var hasEndNext = false
                var setTargetActionDefView = true
                // setTargetActionDefView stays true only if every target has a non-blank
                // special_useful, and a target that is not a FlowNode counts as blank. A gateway
                // with no outgoing flows keeps it true and gets an empty answer list.
                node.outgoingFlows?.forEach { flow ->
                    val nextFlowNode = flow?.targetFlowElement as? FlowNode
                    if (nextFlowNode != null) {
                        nextNodes.add(nextFlowNode)
                    }
                    if (nextFlowNode is Gateway) {
                        hasGatewayNext = true
                    }
                    if (nextFlowNode is EndEvent) {
                        hasEndNext = true
                    }
                    if (setTargetActionDefView && getPropertyResult(
                            nextFlowNode,
                            "special_useful"
                        ).first.isNullOrBlank()
                    ) {
                        setTargetActionDefView = false
                    }
                }

                // Example: targets gateway G2 and task T fail here, while G2 alone takes the next
                // branch.
                if (hasGatewayNext && nextNodes.size > 1) {
                    return Pair(null, "has more than one gateway child")
                } else if (hasGatewayNext) {
                    val text_color = getPropertyResult(node, "text_color").first ?: "#000000"
                    val link_text_color =
                        getPropertyResult(node, "link_text_color").first ?: "#F44336"
                    val expand_text =
                        getPropertyResult(node, "item_expand_text").first
                            ?: "Lihat selengkapnya  ▼"
                    val expand_text_color =
                        getPropertyResult(node, "item_expand_color").first ?: "#666666"
                    val close_text =
                        getPropertyResult(node, "item_collapse_text").first
                            ?: "Lihat lebih sedikit  ▲"
                    val close_text_color =
                        getPropertyResult(node, "item_collapse_color").first ?: "#666666"

                    val expendProperty = resolveTemplate(node, node.name)
                    val text = expendProperty.first ?: return Pair(null, expendProperty.second)
                    return if (text.startsWith("special_mode_order_express")) {
                        val original = text.replace("special_mode_order_express", "")
                        val expressArray = original.split("[#\$#]")[0].split("$\$")
                        val templateList = ArrayList(expressArray)
                        val id = node.id
                        val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                        val taskNext = node.isTaskNext()
                        val gatewayNext = !hasValidSpecialUseful(node)
                        val switchToManual = getPropertyResult(
                            node,
                            "switch_to_manual_directly"
                        ).first == "true"
                        val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                        val desc = original.split("[#\$#]")[1]
                        val orderExpressCard = kotlin.runCatching {
                            Section(
                                desc,
                                templateList,
                                emptyList()
                            )
                        }.getOrNull()
                        val faqItem = kotlin.runCatching {
                            FaqItem(
                                id,
                                questionId,
                                FaqItem.ContentType.OrderExpress,
                                faqType,
                                false,
                                taskNext,
                                gatewayNext,
                                switchToManual,
                                inputHint,
                                orderExpressCard = orderExpressCard
                            )
                        }.getOrNull()
                        Pair(faqItem, "ok")
                    } else {
                        val articleCard = kotlin.runCatching {
                            ArticleCard(
                                text,
                                text_color,
                                link_text_color,
                                emptyList(),
                                expand_text,
                                expand_text_color,
                                close_text,
                                close_text_color
                            )
                        }.getOrNull()
                        val id = node.id
                        val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                        val taskNext = node.isTaskNext()
                        val switchToManual = getPropertyResult(
                            node,
                            "switch_to_manual_directly"
                        ).first == "true"
                        val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                        val faqItem = kotlin.runCatching {
                            FaqItem(
                                id,
                                questionId,
                                FaqItem.ContentType.NormalText,
                                faqType,
                                false,
                                taskNext,
                                true,
                                switchToManual,
                                inputHint,
                                articleCard = articleCard
                            )
                        }.getOrNull()
                        Pair(faqItem, "ok")
                    }

                } else if (setTargetActionDefView) {
                    val text_color = getPropertyResult(node, "text_color").first ?: "#000000"
                    val link_text_color =
                        getPropertyResult(node, "link_text_color").first ?: "#F44336"
                    val specialUsefulList = ArrayList<SpecialUsefulItem>()
                    // Each answer needs a special_useful value that matches a Type; one unknown
                    // value fails the whole step with special useful valid is null.
                    // extra_count_id_list is split on commas and blank parts are dropped, without
                    // trimming. So 12,,34 gives 12 and 34, while 12, 34 gives 12 and a part with a
                    // leading space.
                    nextNodes.forEach { child ->
                        val usefulValue = getPropertyResult(child, "special_useful").first
                        val type = SpecialUsefulItem.Type.values().firstOrNull { it.value == usefulValue }
                            ?: return Pair(null, "special useful valid is null")
                        val extraCountIdList =
                            getPropertyResult(child, "extra_count_id_list").first.orEmpty()
                                .split(",")
                                .filter { !it.isBlank() }
                        val childId = child.id
                        val childText = child.name
                        val usefulItem = kotlin.runCatching {
                            SpecialUsefulItem(childId, type, childText, extraCountIdList)
                        }.getOrNull()
                        if (usefulItem != null) {
                            specialUsefulList.add(usefulItem)
                        }
                    }
                    val expand_text =
                        getPropertyResult(node, "item_expand_text").first
                            ?: "Lihat selengkapnya  ▼"
                    val expand_text_color =
                        getPropertyResult(node, "item_expand_color").first ?: "#666666"
                    val close_text =
                        getPropertyResult(node, "item_collapse_text").first
                            ?: "Lihat lebih sedikit  ▲"
                    val close_text_color =
                        getPropertyResult(node, "item_collapse_color").first ?: "#666666"

                    val expendProperty = resolveTemplate(node, node.name)
                    val expendText = expendProperty.first ?: return Pair(null, expendProperty.second)
                    if (expendText.startsWith("special_mode_order_express")) {
                        val original = expendText.replace("special_mode_order_express", "")
                        val expressArray = original.split("[#\$#]")[0].split("$\$")
                        val templateList = ArrayList(expressArray)
                        val id = node.id
                        val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                        val taskNext = node.isTaskNext()
                        val gatewayNext = !hasValidSpecialUseful(node)
                        val switchToManual = getPropertyResult(
                            node,
                            "switch_to_manual_directly"
                        ).first == "true"
                        val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                        val desc = original.split("[#\$#]")[1]
                        val orderExpressCard = kotlin.runCatching {
                            Section(
                                desc,
                                templateList,
                                specialUsefulList
                            )
                        }.getOrNull()
                        val faqItem = kotlin.runCatching {
                            FaqItem(
                                id,
                                questionId,
                                FaqItem.ContentType.OrderExpress,
                                faqType,
                                false,
                                taskNext,
                                gatewayNext,
                                switchToManual,
                                inputHint,
                                orderExpressCard = orderExpressCard
                            )
                        }.getOrNull()
                        return Pair(faqItem, "ok")
                    }
                    // The name is resolved a second time for the article text; orEmpty turns a
                    // failure into empty text.
                    val text = resolveTemplate(node, node.name).first.orEmpty()
                    val articleCard = kotlin.runCatching {
                        ArticleCard(
                            text,
                            text_color,
                            link_text_color,
                            specialUsefulList,
                            expand_text,
                            expand_text_color,
                            close_text,
                            close_text_color
                        )
                    }.getOrNull()
                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.NormalText,
                            faqType,
                            false,
                            taskNext,
                            false,
                            switchToManual,
                            inputHint,
                            articleCard = articleCard
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                } else if (hasEndNext) {
                    val text_color = getPropertyResult(node, "text_color").first ?: "#000000"
                    val link_text_color =
                        getPropertyResult(node, "link_text_color").first ?: "#F44336"
                    val expand_text =
                        getPropertyResult(node, "item_expand_text").first
                            ?: "Lihat selengkapnya  ▼"
                    val expand_text_color =
                        getPropertyResult(node, "item_expand_color").first ?: "#666666"
                    val close_text =
                        getPropertyResult(node, "item_collapse_text").first
                            ?: "Lihat lebih sedikit  ▲"
                    val close_text_color =
                        getPropertyResult(node, "item_collapse_color").first ?: "#666666"

                    val expendProperty = resolveTemplate(node, node.name)
                    val expendText = expendProperty.first ?: return Pair(null, expendProperty.second)
                    return if (expendText.startsWith("special_mode_order_express")) {
                        val original = expendText.replace("special_mode_order_express", "")
                        val expressArray = original.split("[#\$#]")[0].split("$\$")
                        val templateList = ArrayList(expressArray)
                        val id = node.id
                        val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                        val taskNext = node.isTaskNext()
                        val gatewayNext = !hasValidSpecialUseful(node)
                        val switchToManual = getPropertyResult(
                            node,
                            "switch_to_manual_directly"
                        ).first == "true"
                        val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                        val desc = original.split("[#\$#]")[1]
                        val orderExpressCard = kotlin.runCatching {
                            Section(
                                desc,
                                templateList,
                                emptyList()
                            )
                        }.getOrNull()
                        val faqItem = kotlin.runCatching {
                            FaqItem(
                                id,
                                questionId,
                                FaqItem.ContentType.OrderExpress,
                                faqType,
                                false,
                                taskNext,
                                gatewayNext,
                                switchToManual,
                                inputHint,
                                orderExpressCard = orderExpressCard
                            )
                        }.getOrNull()
                        Pair(faqItem, "ok")
                    } else {
                        val text =
                            resolveTemplate(node, node.name).first.orEmpty()
                        val articleCard = kotlin.runCatching {
                            ArticleCard(
                                text,
                                text_color,
                                link_text_color,
                                emptyList(),
                                expand_text,
                                expand_text_color,
                                close_text,
                                close_text_color
                            )
                        }.getOrNull()
                        val id = node.id
                        val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                        val taskNext = node.isTaskNext()
                        val switchToManual = getPropertyResult(
                            node,
                            "switch_to_manual_directly"
                        ).first == "true"
                        val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                        val faqItem = kotlin.runCatching {
                            FaqItem(
                                id,
                                questionId,
                                FaqItem.ContentType.NormalText,
                                faqType,
                                false,
                                taskNext,
                                false,
                                switchToManual,
                                inputHint,
                                articleCard = articleCard
                            )
                        }.getOrNull()
                        Pair(faqItem, "ok")
                    }
                } else {
                    // For the category list, the raw name is the title, with no placeholder
                    // resolution. item_count defaults to 5, the expand colour to #236DF2, and the
                    // collapse texts to empty.
                    val text = node.name ?: ""
                    val expand_text = getPropertyResult(node, "item_expand_text").first.orEmpty()
                    val expand_text_color =
                        getPropertyResult(node, "item_expand_color").first ?: "#236DF2"
                    val close_text = getPropertyResult(node, "item_collapse_text").first.orEmpty()
                    val close_text_color =
                        getPropertyResult(node, "item_collapse_color").first.orEmpty()
                    val item_count =
                        getPropertyResult(node, "item_count").first?.toIntOrNull() ?: 5

                    // Built straight from the targets, without icons and without sortByOrder, so
                    // the entries keep outgoing flow order.
                    val categoryItems =
                        nextNodes.map {
                            FaqFlowNode(
                                it.id,
                                it.name,
                                getPropertyResult(it, "question_id").first.orEmpty(),
                                getPropertyResult(it, "order").first?.toIntOrNull(),
                                getPropertyResult(it, "guess_your_question_default_order").first?.toIntOrNull(),
                                ""
                            )
                        }.toRecommendedQuestions()

                    // CategoryDetail is the import alias of support.faq.FaqGroup; a build failure
                    // leaves categoryDetail null.
                    val category = kotlin.runCatching {
                        CategoryDetail(
                            text,
                            expand_text,
                            expand_text_color,
                            close_text,
                            close_text_color,
                            item_count,
                            items = categoryItems
                        )
                    }.getOrNull()

                    val id = node.id
                    val questionId = getPropertyResult(node, "question_id").first.orEmpty()
                    val taskNext = node.isTaskNext()
                    val switchToManual = getPropertyResult(
                        node,
                        "switch_to_manual_directly"
                    ).first == "true"
                    val inputHint = getPropertyResult(node, "chat_input_box_hint").first.orEmpty()
                    val faqItem = kotlin.runCatching {
                        FaqItem(
                            id,
                            questionId,
                            FaqItem.ContentType.CategoryDetail,
                            faqType,
                            false,
                            taskNext,
                            false,
                            switchToManual,
                            inputHint,
                            categoryDetail = category
                        )
                    }.getOrNull()
                    return Pair(faqItem, "ok")
                }
            }
            // Reached for a node that is not an end event, task or gateway and has no handled
            // special_mode.
            return Pair(null, "ok")
        }.getOrElse { e ->
            return Pair(null, e.javaClass.name + "_" + e.message)
        }
    }

    /**
     * Picks up to takeCount entries. A negative count gives nothing, and a list no longer than
     * takeCount comes back whole. With nothing to ignore, a flow type's first pick takes every
     * entry with a default order, sorted by it, and records the type in a pref; later picks take
     * the head of the list. The result is then filled up to takeCount from the unpicked entries in
     * list order. Example: five entries, takeCount 3, first pick, two with default orders 2 and 1
     * give the order-1 entry, the order-2 entry, then the first remaining entry.
     */
    fun pickQuestions(
        flowType: String,
        faqFlowNodes: List<FaqFlowNode>,
        takeCount: Int,
        rulesIgnoreQuestions: List<String>
    ): List<FaqFlowNode> {
        if (takeCount < 0) {
            return emptyList()
        }
        if (faqFlowNodes.size <= takeCount) {
            return faqFlowNodes
        }
        val result = ArrayList<FaqFlowNode>()
        // The pref is one string with flow types appended one after another, and the test on it is
        // a substring test.
        val hideFirstIds = NotificationPrefs.get<String>(
            ZendeskFirstFaqIdsSharePref::class.java
        )
        if (rulesIgnoreQuestions.isEmpty()) {
            if (hideFirstIds.contains(flowType)) {
                val choose = faqFlowNodes.toMutableList().take(takeCount)
                result.addAll(choose)
            } else {
                NotificationPrefs.put(
                    ZendeskFirstFaqIdsSharePref::class.java,
                    hideFirstIds + flowType
                )
                val choose = faqFlowNodes.filter { it.recommendedOrder != null }
                    .sortedBy { it.recommendedOrder }
                result.addAll(choose)
            }
            if (result.size < takeCount) {
                val remaining =
                    faqFlowNodes.filter { result.contains(it).not() }
                val sub = remaining.subList(
                    0,
                    min(
                        remaining.size,
                        takeCount - result.size
                    )
                )
                result.addAll(sub)
            }
        } else {
            // With ids to ignore, the first takeCount entries not ignored are taken. If that is
            // too few, the shortfall is taken from the end of the full list.
            result.addAll(
                faqFlowNodes.filter { rulesIgnoreQuestions.contains(it.id).not() }
                    .toMutableList().take(takeCount)
            )
            if (result.size < takeCount) {
                result.addAll(
                    faqFlowNodes.toMutableList().takeLast(takeCount - result.size)
                )
            }
        }
        return result
    }

}
