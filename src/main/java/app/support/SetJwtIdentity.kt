/*
 * Hands a JWT identity to Zendesk, ignoring blank tokens, and exposes one shared instance to Java
 * callers through a static field.
 */
package app.support

import zendesk.core.JwtIdentity
import zendesk.core.Zendesk

class SetJwtIdentity : (String, String) -> Unit {
    override fun invoke(idToken: String, userId: String) {
        // With a blank token the current Zendesk identity is left as it is.
        if (!idToken.isBlank()) {
            val identity = JwtIdentity(idToken)
            Zendesk.INSTANCE.setIdentity(identity)
        }
    }

    companion object {
        @JvmField
        val instance = SetJwtIdentity()
    }
}
