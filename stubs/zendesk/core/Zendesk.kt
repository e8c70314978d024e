// Stand-in for the Zendesk core SDK (zendesk.core, not on Maven Central): init binds the SDK to the app,
// setIdentity chooses whose requests the support service answers (kept in the app's SharedPreferences, as
// the SDK keeps it across runs), and provider() hands out the user and push-registration providers.
package zendesk.core

import android.content.Context
import com.zendesk.service.ZendeskCallback
import zendesk.support.LocalSupportService

enum class Zendesk {
    INSTANCE;

    internal var context: Context? = null
        private set

    /** There is no server to reach: the URL and ids are accepted and not used. */
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context, zendeskUrl: String, applicationId: String, oauthClientId: String) {
        this.context = context.applicationContext ?: context
    }

    fun isInitialized() = context != null

    fun setIdentity(identity: Identity) {
        val ctx = context ?: return
        ctx.getSharedPreferences("zendesk_standin", 0).edit().putString("identity", identity.key()).apply()
    }

    internal fun identityKey(): String? = context?.getSharedPreferences("zendesk_standin", 0)?.getString("identity", null)

    fun provider(): ProviderStore? = if (isInitialized()) LocalSupportService else null
}

interface Identity {
    fun key(): String
}

/** The user is the JWT's "sub" claim when the token carries one, else the token itself. */
class JwtIdentity(private val jwtUserIdentifier: String) : Identity {
    override fun key(): String = try {
        val payload = android.util.Base64.decode(jwtUserIdentifier.split('.')[1], android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
        org.json.JSONObject(String(payload)).getString("sub")
    } catch (e: Exception) {
        jwtUserIdentifier
    }
}

class User internal constructor(val id: Long?)

interface ProviderStore {
    fun userProvider(): UserProvider
    fun pushRegistrationProvider(): PushRegistrationProvider
}

interface UserProvider {
    fun getUser(callback: ZendeskCallback<User>?)
}

interface PushRegistrationProvider {
    fun registerWithDeviceIdentifier(identifier: String, callback: ZendeskCallback<String>?)
}
