/*
 * Builds one Firebase Remote Config instance, seeded with defaults taken from the key enums, and
 * reads typed values from it with local fallbacks. The init block gathers every String and Long
 * key that is not empty, sets a one-hour minimum fetch interval, turns each default into a string
 * and passes them to setDefaultsAsync. Each getter reads the enum's trimmed key and returns the
 * enum default when that key is empty; otherwise it asks Remote Config. getLong also catches read
 * failures and clamps the result to the enum's bounds, and getString treats an empty result as
 * unset.
 */
package faq.config

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigHelper {

    /**
     * Returns the singleton itself, so RemoteConfigHelper.instance and RemoteConfigHelper refer to
     * the same object.
     */
    val instance: RemoteConfigHelper get() = this

    /**
     * Created on first access, through getHandler, and bound to the main looper, so messages
     * posted to it run on the UI thread.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val remoteConfig: FirebaseRemoteConfig

    fun getHandler(): Handler {
        return mainHandler
    }

    init {
        // Values are typed Any because String and Long defaults share this map before they are
        // turned into strings below.
        val remoteConfigDefaultMap: MutableMap<String, Any> = HashMap()
        for (c in StringConfigKey.values()) {
            val value = c.key
            // An empty key gets no default entry; the getters return the enum default directly for
            // such keys.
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

        val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig = firebaseRemoteConfig

        val settingsBuilder = FirebaseRemoteConfigSettings.Builder()
        // Fetches made within 3600 seconds of the last successful one are answered from Remote
        // Config's cache.
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600L)
        val configSettings = settingsBuilder.build()
        // Not awaited, so init goes on to set the defaults at once.
        remoteConfig.setConfigSettingsAsync(configSettings)

        val defaults = HashMap<String, String>()
        for ((key, value) in remoteConfigDefaultMap) {
            if (value is ByteArray) {
                defaults[key] = String(value)
            } else {
                // Long defaults become decimal text, so 31457280L is stored as "31457280" and
                // getLong parses it back.
                defaults[key] = value.toString()
            }
        }

        // Store the defaults in the defaults cache
        remoteConfig.setDefaultsAsync(defaults)
    }

    /**
     * The init block adds no Boolean keys to the defaults, so for a non-empty key
     * item.defaultValue is never used.
     */
    fun getBoolean(item: BooleanConfigKey): Boolean {
        val key = item.key

        if (key.isEmpty()) {
            return item.defaultValue
        }

        // Activated value first, then the defaults cache. A value matching neither the true nor
        // the false pattern gives false, not item.defaultValue.
        return remoteConfig.getBoolean(key)
    }

    /**
     * Clamps to the inclusive range [minValue, maxValue]. For StorageNotEnoughSize, a remote
     * 2000000000 returns 1073741824 and a remote -5 returns 0.
     */
    fun getLong(keyName: LongConfigKey): Long {
        var value: Long
        val key = keyName.key
        if (TextUtils.isEmpty(key)) {
            value = keyName.defaultValue
        } else {
            value = try {
                remoteConfig.getLong(key)
            } catch (e: Throwable) {
                keyName.defaultValue
            }
        }
        if (value < keyName.minValue) {
            return keyName.minValue
        }
        return if (value > keyName.maxValue) {
            keyName.maxValue
        } else value
    }

    fun getString(item: StringConfigKey): String {
        val key = item.key

        if (key.isEmpty()) {
            return item.defaultValue
        }

        // Activated value first, then the defaults cache; "" when neither has the key.
        val result: String = remoteConfig.getString(key)

        // An empty remote value counts as unset; for EventWhiteBlackList, "" gives back "{}".
        return if (result.isEmpty()) {
            item.defaultValue
        } else {
            result
        }
    }

    /**
     * Each entry carries its default and the inclusive bounds that getLong clamps to. 1024 * 1024
     * * 1024 is computed as an Int, 1073741824, which still fits before it is widened to Long.
     */
    enum class LongConfigKey constructor(keyName: String, val defaultValue: Long, val minValue: Long, val maxValue: Long) {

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
            // Removes leading and trailing spaces and control characters, so a padded name still
            // matches the remote key.
            this.key = keyName.trim { it <= ' ' }
        }
    }

    /**
     * Keys and defaults are both trimmed, so getString can return a default with its outer
     * whitespace removed.
     */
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
            this.defaultValue = defaultValue.trim { it <= ' ' }
        }
    }

    /**
     * Only the key is trimmed here. defaultValue is read by getBoolean only when that key is
     * empty.
     */
    enum class BooleanConfigKey(keyName: String, val defaultValue: Boolean) {

        HideOrderMoreFaq("hide_order_more_faq", false)

        ;

        val key: String = keyName.trim { it <= ' ' }
    }
}
