package faq.config

import ab.h_2
import ab.l_2
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import bb.e_2
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import v8.d_2

object RemoteConfigHelper {

    /**
     * Created lazily on first use and bound to the main looper.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val remoteConfig: ab.c_2

    val defaultRunnable: Runnable

    val fetchTask: w6.d_2<Void>

    fun getHandler(): Handler {
        return mainHandler
    }

    init {
        // Only String and Long keys are collected here; BooleanConfigKey entries never enter this
        // defaults map.
        val remoteConfigDefaultMap: MutableMap<String, Any> = HashMap()
        for (c in StringConfigKey.values()) {
            val value = c.key
            // Keys that are empty after trimming are skipped, so they get no default entry.
            if (!TextUtils.isEmpty(value)) {
                remoteConfigDefaultMap[value] = c.defaultValue
            }
        }

        // 整型
        for (b in LongConfigKey.values()) {
            val value = b.key
            if (!TextUtils.isEmpty(value)) {
                remoteConfigDefaultMap[value] = b.defaultValue
            }
        }

        val firebaseApp = d_2.c()
        firebaseApp.a()
        val component = firebaseApp.d
        val firebaseRemoteConfig: ab.c_2 =
            component.a(l_2::class.java)
                .a("firebase")

        remoteConfig = firebaseRemoteConfig

        val settingsBuilder = h_2.b_2()
        settingsBuilder.a(3600L)
        val configSettings = h_2(settingsBuilder, null)
        w6.l_2.c(remoteConfig.b, ab.a_2(remoteConfig, configSettings))

        val defaults = HashMap<String, String>()
        for ((key, value) in remoteConfigDefaultMap) {
            if (value is ByteArray) {
                // Byte arrays are decoded with the platform default charset, while Long defaults
                // become their decimal strings.
                defaults[key] = String(value)
            } else {
                defaults[key] = value.toString()
            }
        }

        // Store the defaults in the defaults cache
        var defaultConfigs: e_2? = null
        try {
            val fetchTime: Date = e_2.f
            defaultConfigs = e_2(JSONObject(defaults), fetchTime, JSONArray(), JSONObject())
        } catch (e: JSONException) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
            w6.l_2.e(null)
        }
        if (defaultConfigs != null) {
            remoteConfig.e.c(defaultConfigs).o(s4.b_2.z)
        }

        defaultRunnable = a5.a_2.r
        fetchTask = s4.b_2.B
    }

    /**
     * An empty key skips the config lookup entirely and returns the enum default.
     */
    fun getBoolean(item: BooleanConfigKey): Boolean {
        val key = item.key

        if (key.isEmpty()) {
            return item.defaultValue
        }

        // Activated value first, then the defaults cache
        val handler: bb.f_2 = remoteConfig.g
        val activeValue: String? = bb.f_2.d(handler.c, key)
        if (activeValue != null) {
            // An activated value matching neither pattern falls through to the defaults cache
            // instead of being used.
            if (bb.f_2.e.matcher(activeValue).matches()) {
                handler.a(key, bb.f_2.b(handler.c))
                return true
            }
            if (bb.f_2.f.matcher(activeValue).matches()) {
                handler.a(key, bb.f_2.b(handler.c))
                return false
            }
        }
        val defaultValue: String? = bb.f_2.d(handler.d, key)
        if (defaultValue != null) {
            if (bb.f_2.e.matcher(defaultValue).matches()) {
                return true
            }
            if (bb.f_2.f.matcher(defaultValue).matches()) {
                return false
            }
        }
        // When neither source gives a match, the result is false, not item.defaultValue.
        bb.f_2.f(key, "Boolean")
        return false
    }

    fun getLong(keyName: LongConfigKey): Long {
        var value: Long
        val key = keyName.key
        if (TextUtils.isEmpty(key)) {
            value = keyName.defaultValue
        } else {
            value = try {
                // Any Throwable from the lookup falls back to the enum default rather than
                // propagating.
                remoteConfig.g.e(key).b()
            } catch (e: Throwable) {
                keyName.defaultValue
            }
        }
        // Values below minValue are raised to it; for example EmbeddedTime returns -1 for anything
        // under -1.
        if (value < keyName.minValue) {
            return keyName.minValue
        }
        return if (value > keyName.maxValue) {
            keyName.minValue
        } else value
    }

    /**
     * An empty key returns the enum default without a lookup.
     */
    fun getString(item: StringConfigKey): String {
        val key = item.key

        if (key.isEmpty()) {
            return item.defaultValue
        }

        // Activated value first, then the defaults cache
        val handler: bb.f_2 = remoteConfig.g
        var result: String? = bb.f_2.d(handler.c, key)
        if (result != null) {
            // This runs only when the activated value is used, not for a value from the defaults
            // cache.
            handler.a(key, bb.f_2.b(handler.c))
        } else {
            result = bb.f_2.d(handler.d, key)
            if (result == null) {
                bb.f_2.f(key, "String")
                result = ""
            }
        }

        // An empty string, whether fetched or missing, yields item.defaultValue, so a remote value
        // cannot replace a non-empty default with an empty one.
        return if (result.isEmpty()) {
            item.defaultValue
        } else {
            result
        }
    }

    enum class LongConfigKey constructor(keyName: String, val defaultValue: Long, val minValue: Long, val maxValue: Long) {

        /**
         * 31457280 is 30 * 1024 * 1024; the maximum 1024 * 1024 * 1024 is 1073741824, which still
         * fits in an Int before widening to Long.
         */
        StorageNotEnoughSize("storage_not_enough_size", 31457280L, 0, 1024 * 1024 * 1024),

        FAQ_BPMN_VERSION(
            "faq_bpmn_version",
            1L, 0, Long.MAX_VALUE,
        ),

        HELPER_CENTER_VERSION(
            "faq_help_center_version",
            1L, 0, Long.MAX_VALUE,
        ),

        EmbeddedTime(
            "faq_embedded_time",
            -1L, -1, Long.MAX_VALUE,
        ),

        FAQ_ANSWER_LINE(
            "faq_answer_line",
            9L, 1, Long.MAX_VALUE,
        );

        val key: String

        init {
            // Trimming drops spaces and control characters at both ends, so padded names map to
            // the same key.
            this.key = keyName.trim { it <= ' ' }
        }
    }

    enum class StringConfigKey(keyName: String, defaultValue: String) {

        FirstWebUrl("first_page_url", ""),

        PuzzleMode("puzzle_mode_array", "[1,2,3,4,5,6,7,8,9]"),

        LoginConfig("login_config", ""),

        AppUpgrade("app_upgrade_new", ""),

        EventWhiteBlackList("event_white_black_list", "{}"),

        AdjustEventMap("adjust_event_map", "{}"),

        ContactUsUrl("contact_us_url", "https://api.whatsapp.com/send?phone=+6200000000000"),

        SupportEmbeddingConfig("support_embedding_config", ""),

        VIPUserIdList("vip_user_id_list", ""),

        ManualShopIdList("manual_shop_id_list", ""),

        FAQ_BPMN_URL("faq_bpmn_url", ""),

        HELPER_CENTER_URL("faq_help_center_url", ""),

        RATE_DISLIKE_LINK_URL(
            "faq_dislike_link_url",
            "https://docs.google.com/forms/d/e/YOUR_FORM_ID/formResponse?usp=pp_url&entry.1290359469={ticket.id}&entry.1677826169=Tidak&entry.2059607920={position}&submit=Submit"
        ),

        RATE_LIKE_LINK_URL(
            "faq_like_link_url",
            "https://docs.google.com/forms/d/e/YOUR_FORM_ID/formResponse?usp=pp_url&entry.1290359469={ticket.id}&entry.1677826169=Puas&entry.2059607920={position}&submit=Submit"
        ),

        RATE_DESC(
            "faq_rate_desc",
            "Halo kak, konsultasi ini akan segera ditutup. Jika kakak ada pertanyaan lain, kakak dapat memulai" + " konsultasi baru lagi di aplikasi, dan kami dengan senang hati melayani kakak.<br/><strong>Apakah kakak puas dengan layanan kami?</strong>"
        ),

        RATE_LIKE_TEXT(
            "faq_like_text",
            "Puas"
        ),

        RATE_DISLIKE_TEXT(
            "faq_dislike_text",
            "Kurang puas"
        ),

        OWN_HOST(
            "faq_own_host",
            "store.example,test.store.example,youtube,youtu.be,zendesk"
        ),

        CLOSE_TICKET_BT_HIDDEN(
            "faq_close_ticket_bt_hidden",
            "after_sales,real_pic,order_confirm,announce"
        ),

        EmbeddedJsFunc(
            "faq_embedded_js_func",
            ""
        )

        ;

        val key: String

        val defaultValue: String

        init {
            key = keyName.trim { it <= ' ' }
            // The default is trimmed the same way, so leading or trailing whitespace never reaches
            // callers.
            this.defaultValue = defaultValue.trim { it <= ' ' }
        }
    }

    enum class BooleanConfigKey(keyName: String, val defaultValue: Boolean) {

        HideOrderMoreFaq("hide_order_more_faq", false)

        ;

        val key: String = keyName.trim { it <= ' ' }
    }
}
