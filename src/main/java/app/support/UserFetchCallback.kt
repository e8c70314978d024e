/*
 * Receives the user fetched by FetchUserRunnable and, on success, marks
 * ZendeskSupportManager.supportOpened as true.
 */
package app.support

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.core.User

class UserFetchCallback : ZendeskCallback<User>() {
    override fun onSuccess(user: User?) {
        ZendeskSupportManager.supportOpened = true
    }

    /**
     * Errors are ignored, so the flag keeps its previous value.
     */
    override fun onError(error: ErrorResponse?) {}
}
