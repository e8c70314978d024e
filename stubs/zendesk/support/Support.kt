// Stand-in for the Zendesk Support SDK's entry point (zendesk.support.Support, not on Maven Central):
// after Support.INSTANCE.init(Zendesk.INSTANCE) on an initialised Zendesk, provider() hands out the request
// and upload providers of the local support service (LocalSupportService).
package zendesk.support

import com.zendesk.service.ZendeskCallback
import java.io.File
import zendesk.core.Zendesk

/**
 * Init only records whether the given Zendesk was initialised; provider() then returns one fixed
 * local store, or null while either check fails.
 */
enum class Support {
    INSTANCE;

    private var initialized = false

    fun init(zendesk: Zendesk) {
        initialized = zendesk.isInitialized()
    }

    fun provider(): ProviderStore? = if (initialized && Zendesk.INSTANCE.isInitialized()) LocalSupportService else null
}

interface ProviderStore {
    fun requestProvider(): RequestProvider
    fun uploadProvider(): UploadProvider
}

interface RequestProvider {
    /** [status] is a comma-separated list of RequestStatus names. */
    fun getRequests(status: String, callback: ZendeskCallback<List<Request>>?)
    fun getAllRequests(callback: ZendeskCallback<List<Request>>?)
    fun getRequest(id: String, callback: ZendeskCallback<Request>?)
    fun createRequest(request: CreateRequest, callback: ZendeskCallback<Request>?)
    fun getComments(requestId: String, callback: ZendeskCallback<CommentsResponse>?)
    fun addComment(requestId: String, comment: EndUserComment, callback: ZendeskCallback<Comment>?)
}

interface UploadProvider {
    fun uploadAttachment(fileName: String, file: File, mimeType: String, callback: ZendeskCallback<UploadResponse>?)
}
