/*
 * Click handler that opens a WhatsApp chat with customer service. On the main thread it reads the
 * stored server user info JSON, builds a ClientInfo from it, and opens a wa.me link from the
 * application context with a VIEW intent. Each attempt logs a button_click Firebase event whose
 * result is success or fail. Off the main thread it only posts a ContactCsLauncher to the main
 * handler. One shared instance is exposed through the companion.
 */
package com.fenreto.feature.support.support

import login.params.ClientInfo
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import appcontext.AppContextHolder
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import kotlin.jvm.internal.Lambda
import org.json.JSONObject
import prefs.NotificationPrefs as Prefs
import app.statistics.StatisticsReporter
import app.support.ContactCsLauncher
import app.solraren.getMainHandler

class SupportActivityContactCsClick : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(view: View) {
        // This branch logs no event and never reads the prefs itself.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // hand off to the main thread
            getMainHandler().post(ContactCsLauncher())
        } else {
            // A missing pref makes string!! throw. The empty catch swallows this, along with
            // malformed JSON, and leaves clientInfo null.
            val string = Prefs.get(UserInfoOnServerSharePre::class.java) as String?
            var clientInfo: ClientInfo? = null
            try {
                JSONObject(string!!).apply {
                    clientInfo = ClientInfo(
                        optString("name"),
                        optString("reseller_phone_number"),
                        optString("bound_phone_number"),
                        optString("pic_whatsapp_id")
                    )
                }
            } catch (unused: Throwable) {
            }
            // The WhatsApp id is kept as the client's phone. With a null clientInfo the concatenation
            // produces the text null as the number.
            val url = "https://wa.me/" + clientInfo?.phone
            // If parsing the link or starting the activity throws, control lands in the catch
            // below, which logs the same event with result fail.
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse(url)
                intent.addFlags(268435456)
                AppContextHolder.context().startActivity(intent)
                // The success event is logged only after startActivity returns without throwing.
                Bundle().apply {
                    putString("type", "faq")
                    putString("about", "contact_cs")
                    putString("result", "success")
                    putString("is_newbie", "true")
                    StatisticsReporter.logFirebaseEvent(
                        "button_click",
                        this
                    )
                }
            } catch (unused2: Throwable) {
                Bundle().apply {
                    putString("type", "faq")
                    putString("about", "contact_cs")
                    putString("result", "fail")
                    putString("is_newbie", "true")
                    StatisticsReporter.logFirebaseEvent(
                        "button_click",
                        this
                    )
                }
            }
        }
    }

    companion object {
        @JvmField
        val instance = SupportActivityContactCsClick()
    }
}
