/*
 * Marks support as opened in ZendeskSupportManager once the user request succeeds; errors are
 * ignored and leave the flag unchanged.
 */
package app.support.requests

import app.support.ZendeskSupportManager
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.core.User

internal class SupportUserCallback : ZendeskCallback<User>() {
    override fun onError(error: ErrorResponse?) {
    }

    override fun onSuccess(result: User?) {
        val user = result as User
        ZendeskSupportManager.supportOpened = true
    }

}
