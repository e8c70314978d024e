// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not on Maven Central): a sign-in
// service kept on this machine. Accounts and the signed-in account live in the default FirebaseApp's
// SharedPreferences ("firebase_auth_standin"); an account is found or made from the credential or custom
// token given; ID tokens are unsigned JWTs naming the account in "sub".
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class FirebaseAuth private constructor() {
    private var languageCode: String? = null

    val currentUser: FirebaseUser?
        @Synchronized get() {
            val uid = prefs().getString("current", null) ?: return null
            return accounts().optJSONObject(uid)?.let { FirebaseUser(this, uid, it) }
        }

    fun signInWithCustomToken(token: String): Task<AuthResult> {
        // The token's signature is never checked. Firebase's backend rejects a custom token that
        // was not signed for the project.
        val uid = jwtClaims(token)?.optString("uid")?.takeIf { it.isNotEmpty() }
            ?: return Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN", "The custom token format is incorrect."))
        return signIn(ProviderEntry("firebase", uid, null, null, null), uid)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        try {
            signIn(credential.toEntry(), null)
        } catch (e: FirebaseException) {
            Tasks.forException(e)
        }

    fun signOut() {
        prefs().edit().remove("current").apply()
    }

    fun setLanguageCode(code: String?) {
        // Only stored. Firebase uses it for the language of the emails and SMS it sends.
        languageCode = code
    }

    fun useAppLanguage() {
        languageCode = null
    }

    @Synchronized
    private fun signIn(entry: ProviderEntry, wantedUid: String?): Task<AuthResult> {
        val accounts = accounts()
        val uid = ownerOf(accounts, entry) ?: (wantedUid ?: UUID.randomUUID().toString().replace("-", "").take(28)).also {
            accounts.put(it, JSONObject().put("providers", JSONArray().put(entry.toJson())))
        }
        prefs().edit().putString("accounts", accounts.toString()).putString("current", uid).apply()
        return Tasks.forResult(AuthResult(FirebaseUser(this, uid, accounts.getJSONObject(uid))))
    }

    @Synchronized
    internal fun link(uid: String, credential: AuthCredential): Task<AuthResult> {
        return try {
            val entry = credential.toEntry()
            val accounts = accounts()
            val account = accounts.optJSONObject(uid) ?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
            val owner = ownerOf(accounts, entry)
            if (owner != null && owner != uid) throw FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.")
            val providers = account.getJSONArray("providers")
            for (i in 0 until providers.length()) {
                if (providers.getJSONObject(i).getString("providerId") == entry.providerId) throw FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.")
            }
            providers.put(entry.toJson())
            prefs().edit().putString("accounts", accounts.toString()).apply()
            Tasks.forResult(AuthResult(FirebaseUser(this, uid, account)))
        } catch (e: FirebaseException) {
            Tasks.forException(e)
        }
    }

    internal fun account(uid: String): JSONObject? = accounts().optJSONObject(uid)

    private fun ownerOf(accounts: JSONObject, entry: ProviderEntry): String? {
        for (uid in accounts.keys()) {
            val providers = accounts.getJSONObject(uid).getJSONArray("providers")
            for (i in 0 until providers.length()) {
                val p = providers.getJSONObject(i)
                if (p.getString("providerId") == entry.providerId && p.getString("uid") == entry.uid) return uid
            }
        }
        return null
    }

    private fun prefs() = FirebaseApp.getInstance().applicationContext.getSharedPreferences("firebase_auth_standin", 0)

    private fun accounts() = JSONObject(prefs().getString("accounts", null) ?: "{}")

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(app: FirebaseApp): FirebaseAuth = instance

        internal fun jwtClaims(token: String?): JSONObject? = try {
            JSONObject(String(Base64.decode(token!!.split('.')[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
        } catch (e: Exception) {
            null
        }

        internal fun jwt(claims: JSONObject): String {
            fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + "."
        }
    }
}

interface UserInfo {
    val providerId: String
    val uid: String
    val displayName: String?
    val email: String?
    val phoneNumber: String?
    val photoUrl: Uri?
}

internal class ProviderEntry(
    override val providerId: String,
    override val uid: String,
    override val displayName: String?,
    override val email: String?,
    override val phoneNumber: String?,
) : UserInfo {
    override val photoUrl: Uri? get() = null

    fun toJson(): JSONObject = JSONObject().put("providerId", providerId).put("uid", uid)
        .put("displayName", displayName).put("email", email).put("phoneNumber", phoneNumber)

    companion object {
        fun of(o: JSONObject) = ProviderEntry(o.getString("providerId"), o.getString("uid"),
            o.optString("displayName").ifEmpty { null }, o.optString("email").ifEmpty { null }, o.optString("phoneNumber").ifEmpty { null })
    }
}

class FirebaseUser internal constructor(private val auth: FirebaseAuth, override val uid: String, account: JSONObject) : UserInfo {
    override val providerId: String get() = "firebase"
    val providerData: List<UserInfo> = account.getJSONArray("providers").let { a -> (0 until a.length()).map { ProviderEntry.of(a.getJSONObject(it)) } }
    override val displayName: String? get() = providerData.firstNotNullOfOrNull { it.displayName }
    override val email: String? get() = providerData.firstNotNullOfOrNull { it.email }
    override val phoneNumber: String? get() = providerData.firstNotNullOfOrNull { it.phoneNumber }
    /**
     * Always null here, as in ProviderEntry. Firebase takes the photo URL from the provider's
     * profile.
     */
    override val photoUrl: Uri? get() = null

    /** An unsigned JWT naming this account; fails once the account no longer exists. */
    @Suppress("UNUSED_PARAMETER")
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        // forceRefresh is ignored, and a new token is made on each call. Firebase returns its
        // cached token until it nears expiry, unless a refresh is forced.
        auth.account(uid) ?: return Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("iss", "firebase-auth-standin").put("sub", uid).put("user_id", uid)
            .put("iat", now).put("exp", now + 3600).put("email", email).put("phone_number", phoneNumber)
        return Tasks.forResult(GetTokenResult(FirebaseAuth.jwt(claims)))
    }

    /**
     * Only checks that the account still exists. Unlike Firebase's reload, the providerData of
     * this object is not refreshed.
     */
    fun reload(): Task<Void> = if (auth.account(uid) != null) Tasks.forResult(null)
    else Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.link(uid, credential)
}

class AuthResult internal constructor(val user: FirebaseUser?)

class GetTokenResult internal constructor(val token: String?)

open class AuthCredential internal constructor(val provider: String, internal val idToken: String?) {
    internal open fun toEntry(): ProviderEntry {
        val claims = FirebaseAuth.jwtClaims(idToken)
        // Any token with a sub claim is accepted. Firebase has the provider's signature and
        // audience verified.
        val sub = claims?.optString("sub")?.takeIf { it.isNotEmpty() }
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.")
        return ProviderEntry(provider, sub, claims.optString("name").ifEmpty { null }, claims.optString("email").ifEmpty { null }, null)
    }
}

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(PROVIDER_ID, idToken)
}

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
