/*
 * Opens a chat link built from a phone number in the stored user-info JSON and logs the attempt as
 * a button_click analytics event. A missing or unparsable JSON value becomes null, and so does a
 * missing phone. The later url!! then throws, so that case ends in the catch and is logged with
 * result fail, the same as a failed startActivity.
 */
package app.support

import androidx.core.os.bundleOf
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import appcontext.AppContextHolder
import login.params.ClientInfo
import org.json.JSONObject
import prefs.NotificationPrefs
import app.statistics.StatisticsReporter

class ContactCsLauncher : Runnable {
    override fun run() {
        (NotificationPrefs.get<String>(UserInfoOnServerSharePre::class.java)).let {
            (if (it != null) {
                try {
                    JSONObject(it).run {
                        ClientInfo(
                            optString("name"),
                            optString("reseller_phone_number"),
                            optString("bound_phone_number"),
                            optString("pic_whatsapp_id")
                        )
                    }
                } catch (e: Throwable) {
                    null
                }
            } else {
                null
            })
        }?.phone?.let { phone ->
            "https://wa.me/$phone"
        }.let { url ->
            try {
                // FLAG_ACTIVITY_NEW_TASK is needed whenever the held context is not an Activity.
                Intent(Intent.ACTION_VIEW).run {
                    Uri.parse(url!!).also {
                        setData(it)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppContextHolder.getContext().startActivity(this)
                    }
                }

                // Reached only if startActivity returned without throwing, so success means the
                // intent was handed off, not that the chat opened.
                Bundle().apply {
                    putString("type", "faq")
                    putString("about", "contact_cs")
                    putString("result", "success")
                    putString("is_newbie", "true")
                    StatisticsReporter.logFirebaseEvent("button_click", this)
                }
            } catch (e: Throwable) {
                bundleOf(
                    "type" to "faq",
                    "about" to "contact_cs",
                ).also {
                    it.putString("result", "fail")
                    it.putString("is_newbie", "true")
                    StatisticsReporter.logFirebaseEvent("button_click", it)
                }
            }
        }
    }
}
