package app.support.requests

import app.support.ZendeskSupportManager
import vg.a_2
import vg.d_2
import zendesk.core.User

internal class SupportUserCallback : d_2() {
    /**
     * Errors are ignored, and supportOpened is left unchanged.
     */
    override fun onError(error: a_2?) {
    }

    override fun onSuccess(result: Any?) {
        val user = result as User
        // Only a successful user load sets supportOpened.
        ZendeskSupportManager.supportOpened = true
    }

}
