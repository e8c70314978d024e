/*
 * Checks that the phone-info fetch calls the private info endpoint with the signed-in user's token
 * and the platform header, and that it stores the answer in notification prefs under renamed keys.
 * The fetch runs in an IO coroutine while the test thread idles the main looper until the callback
 * has set its flag. The mock server gives every request the same reply, so the app's own fetch on
 * sign-in cannot change what is stored.
 */
package phoneinfo

import android.util.Base64
import app.network2.ApiClient
import appcontext.AppContextHolder
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.NotificationPrefs
import services.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class FetchUserPhoneInfoFunctionTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun phoneInfoIsFetchedWithTheUsersTokenAndStored() {
        fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The custom token is an unsigned JWT: a base64url header with alg none, a payload
        // carrying the uid, and an empty signature after the last dot.
        FirebaseAuth.getInstance().signInWithCustomToken(part("{\"alg\":\"none\"}") + "." + part("{\"uid\":\"user42\"}") + ".")
        ApiClient.apiBaseUrl = server.url("/").toString()
        // The app fetches it too on the sign-in: every request gets the same answer.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"success":true,"code":0,"data":{"reseller_name":"Ana",
            "reseller_phone_number":"62811","bound_reseller_phone_number":"62822","pic_whatsapp_id":"wa-1"}}""")
        }
        var answered = false
        var response: UserPhoneResponseExpression? = null

        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.IO) {
            FetchUserPhoneInfoFunction { response = it; answered = true }.fetchUserPhoneInfo()
        }
        idleMainUntil { answered }

        val request = server.takeRequest()
        assertEquals("/api/v1/private/info", request.path)
        val token = request.getHeader("Authorization")!!
        // The Authorization header is itself a JWT. Its middle segment, decoded from base64url,
        // must name the same user as sub.
        val claims = JSONObject(String(Base64.decode(token.split('.')[1], Base64.URL_SAFE)))
        assertEquals("user42", claims.getString("sub"))
        assertEquals("android", request.getHeader("X-Device-Platform"))
        assertTrue(response!!.success)
        val stored = JSONObject(NotificationPrefs.get<String>(UserInfoOnServerSharePre::class.java))
        // The stored keys differ from the response: reseller_name becomes name, and
        // bound_reseller_phone_number becomes bound_phone_number.
        assertEquals("Ana", stored.getString("name"))
        assertEquals("62811", stored.getString("reseller_phone_number"))
        assertEquals("62822", stored.getString("bound_phone_number"))
        assertEquals("wa-1", stored.getString("pic_whatsapp_id"))
    }
}
