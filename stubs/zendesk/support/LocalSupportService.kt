// Stand-in for the Zendesk support service behind the SDK's providers: kept on this machine, in
// <files dir>/zendesk_support.json (uploaded files under <files dir>/zendesk_uploads). The user is the one
// Zendesk.setIdentity chose; requests, comments and uploads belong to that user. Subjects, descriptions
// and comment bodies are kept exactly as sent; a new request's description is its first comment. Every call
// answers its callback once, on the main thread. addAgentComment is the agents' side of the desk.
package zendesk.support

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zendesk.service.ErrorResponseAdapter
import com.zendesk.service.ZendeskCallback
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.UUID
import zendesk.core.PushRegistrationProvider
import zendesk.core.UserProvider
import zendesk.core.Zendesk

object LocalSupportService : ProviderStore, zendesk.core.ProviderStore, RequestProvider, UploadProvider,
    UserProvider, PushRegistrationProvider {
    private class Failure(val status: Int, reason: String) : Exception(reason)

    private val main = Handler(Looper.getMainLooper())

    override fun requestProvider(): RequestProvider = this
    override fun uploadProvider(): UploadProvider = this
    override fun userProvider(): UserProvider = this
    override fun pushRegistrationProvider(): PushRegistrationProvider = this

    override fun getRequests(status: String, callback: ZendeskCallback<List<Request>>?) = answer(callback) { db ->
        val wanted = status.split(',').map { it.trim().lowercase() }.toSet()
        myRequests(db).filter { it.getString("status").lowercase() in wanted }.map { toRequest(db, it) }
    }

    override fun getAllRequests(callback: ZendeskCallback<List<Request>>?) = answer(callback) { db ->
        myRequests(db).map { toRequest(db, it) }
    }

    override fun getRequest(id: String, callback: ZendeskCallback<Request>?) = answer(callback) { db -> toRequest(db, myRequest(db, id)) }

    override fun createRequest(request: CreateRequest, callback: ZendeskCallback<Request>?) = answer(callback) { db ->
        val me = me(db)
        val now = System.currentTimeMillis()
        val json = JSONObject().put("id", nextId(db).toString()).put("requesterId", me.getLong("id"))
            .put("subject", request.subject).put("description", request.description).put("status", RequestStatus.New.name)
            .put("tags", JSONArray(request.tags.orEmpty())).put("createdAt", now).put("updatedAt", now)
            .put("comments", JSONArray().put(comment(db, me.getLong("id"), request.description, JSONArray(), now)))
        db.getJSONArray("requests").put(json)
        save(db)
        toRequest(db, json)
    }

    override fun getComments(requestId: String, callback: ZendeskCallback<CommentsResponse>?) = answer(callback) { db ->
        val comments = myRequest(db, requestId).getJSONArray("comments").objects()
        val users = comments.map { it.getLong("authorId") }.distinct().mapNotNull { userById(db, it) }
        CommentsResponse(comments.map {
            CommentResponse(it.getLong("id"), requestId, it.optString("body"), it.getLong("authorId"), Date(it.getLong("createdAt")), attachmentsOf(db, it))
        }, users)
    }

    override fun addComment(requestId: String, comment: EndUserComment, callback: ZendeskCallback<Comment>?) = answer(callback) { db ->
        val me = me(db)
        val request = myRequest(db, requestId)
        if (request.getString("status") == RequestStatus.Closed.name) throw Failure(422, "Request $requestId is closed")
        val tokens = JSONArray()
        for (token in comment.attachments.orEmpty()) {
            if (!db.getJSONObject("uploads").has(token)) throw Failure(422, "Unknown upload token $token")
            tokens.put(token)
        }
        val json = comment(db, me.getLong("id"), comment.value ?: "", tokens, System.currentTimeMillis())
        request.getJSONArray("comments").put(json)
        request.put("updatedAt", json.getLong("createdAt"))
        save(db)
        toComment(db, requestId, json)
    }

    override fun uploadAttachment(fileName: String, file: File, mimeType: String, callback: ZendeskCallback<UploadResponse>?) = answer(callback) { db ->
        me(db)
        if (!file.isFile) throw Failure(422, "File ${file.path} does not exist")
        val token = UUID.randomUUID().toString().replace("-", "")
        val copy = File(context().filesDir, "zendesk_uploads/$token/${fileName.substringAfterLast('/')}")
        copy.parentFile!!.mkdirs()
        file.copyTo(copy, overwrite = true)
        val upload = JSONObject().put("id", nextId(db)).put("fileName", fileName)
            // Without a type from the client the server tells it from the file name.
            .put("contentType", mimeType.ifEmpty { java.net.URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream" })
            .put("size", copy.length()).put("path", copy.path)
        db.getJSONObject("uploads").put(token, upload)
        save(db)
        UploadResponse(token, toAttachment(upload))
    }

    override fun getUser(callback: ZendeskCallback<zendesk.core.User>?) = answer(callback) { db ->
        zendesk.core.User(me(db).getLong("id"))
    }

    override fun registerWithDeviceIdentifier(identifier: String, callback: ZendeskCallback<String>?) = answer(callback) { db ->
        me(db).put("pushToken", identifier)
        save(db)
        identifier
    }

    /** An agent's reply on a request: a New request becomes Open. Returns the comment id. */
    @Synchronized
    fun addAgentComment(requestId: String, agentName: String, body: String): Long {
        val db = load()
        val request = db.getJSONArray("requests").objects().first { it.getString("id") == requestId }
        val agent = user(db, "agent:$agentName", agentName, true)
        val json = comment(db, agent.getLong("id"), body, JSONArray(), System.currentTimeMillis())
        request.getJSONArray("comments").put(json)
        request.put("updatedAt", json.getLong("createdAt"))
        if (request.getString("status") == RequestStatus.New.name) request.put("status", RequestStatus.Open.name)
        save(db)
        return json.getLong("id")
    }

    private fun <T> answer(callback: ZendeskCallback<T>?, work: (JSONObject) -> T) {
        val result = try {
            Result.success(synchronized(this) { work(load()) })
        } catch (e: Exception) {
            Result.failure(e as? Failure ?: Failure(500, e.toString()))
        }
        main.post {
            result.fold({ callback?.onSuccess(it) }, { callback?.onError(ErrorResponseAdapter(it.message, (it as Failure).status)) })
        }
    }

    private fun context(): Context = Zendesk.INSTANCE.context ?: throw Failure(-1, "Zendesk is not initialized")

    private fun file() = File(context().filesDir, "zendesk_support.json")

    private fun load(): JSONObject = file().takeIf { it.exists() }?.let { JSONObject(it.readText()) }
        ?: JSONObject().put("nextId", 1).put("users", JSONObject()).put("requests", JSONArray()).put("uploads", JSONObject())

    private fun save(db: JSONObject) {
        val tmp = File(file().path + ".tmp")
        tmp.writeText(db.toString())
        tmp.renameTo(file())
    }

    private fun nextId(db: JSONObject): Long = db.getLong("nextId").also { db.put("nextId", it + 1) }

    private fun user(db: JSONObject, key: String, name: String, agent: Boolean): JSONObject = db.getJSONObject("users").optJSONObject(key)
        ?: JSONObject().put("id", nextId(db)).put("name", name).put("agent", agent).also { db.getJSONObject("users").put(key, it) }

    private fun me(db: JSONObject): JSONObject {
        val key = Zendesk.INSTANCE.identityKey() ?: throw Failure(401, "No identity is set")
        return user(db, "user:$key", "", false)
    }

    private fun userById(db: JSONObject, id: Long): User? {
        val users = db.getJSONObject("users")
        for (key in users.keys()) {
            val u = users.getJSONObject(key)
            if (u.getLong("id") == id) return User(id, u.getString("name"), null, u.getBoolean("agent"))
        }
        return null
    }

    private fun myRequests(db: JSONObject): List<JSONObject> {
        val myId = me(db).getLong("id")
        return db.getJSONArray("requests").objects().filter { it.getLong("requesterId") == myId }
    }

    private fun myRequest(db: JSONObject, id: String) = myRequests(db).firstOrNull { it.getString("id") == id }
        ?: throw Failure(404, "Request $id not found")

    private fun comment(db: JSONObject, authorId: Long, body: String?, attachments: JSONArray, at: Long) = JSONObject()
        .put("id", nextId(db)).put("authorId", authorId).put("body", body ?: "").put("createdAt", at).put("attachments", attachments)

    private fun attachmentsOf(db: JSONObject, comment: JSONObject): List<Attachment> {
        val tokens = comment.getJSONArray("attachments")
        return (0 until tokens.length()).mapNotNull { db.getJSONObject("uploads").optJSONObject(tokens.getString(it))?.let(::toAttachment) }
    }

    /**
     * The content URL is a file URI of the local copy here, whereas the Zendesk service gives an
     * HTTPS address to download the attachment from.
     */
    private fun toAttachment(upload: JSONObject) = Attachment(upload.getLong("id"), upload.getString("fileName"),
        Uri.fromFile(File(upload.getString("path"))).toString(), upload.getString("contentType"), upload.getLong("size"), null, null)

    private fun toComment(db: JSONObject, requestId: String, json: JSONObject) = Comment().apply {
        id = json.getLong("id")
        this.requestId = requestId
        body = json.optString("body")
        authorId = json.getLong("authorId")
        createdAt = Date(json.getLong("createdAt"))
        attachments = attachmentsOf(db, json)
    }

    private fun toRequest(db: JSONObject, json: JSONObject): Request {
        val comments = json.getJSONArray("comments").objects()
        return Request().apply {
            id = json.getString("id")
            subject = json.optString("subject")
            description = json.optString("description")
            status = RequestStatus.valueOf(json.getString("status"))
            createdAt = Date(json.getLong("createdAt"))
            updatedAt = Date(json.getLong("updatedAt"))
            tags = json.getJSONArray("tags").let { t -> (0 until t.length()).map { t.getString(it) } }
            lastComment = comments.lastOrNull()?.let { toComment(db, id!!, it) }
            commentCount = comments.size
            lastCommentingAgents = comments.map { it.getLong("authorId") }.distinct().mapNotNull { userById(db, it) }.filter { it.isAgent }
        }
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
}
