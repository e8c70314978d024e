/*
 * Turns an incoming launch intent into exactly one event and then closes itself without any
 * animation. The intent can come from a push tap, a VIEW deep link or the launcher icon. initViews
 * reads the type and target_url extras. When type matches a PushChannel key and nip.message_id is
 * present, it logs an fcmpush_click event. It then picks a link: a VIEW intent whose data starts
 * with zaldero comes first, and otherwise the push target_url. The link's notNeedLogin parameter
 * decides between StartLoginEvent and WebLauncherTypeEvent.
 */
package com.fenreto.feature.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import app.event.StartLoginEvent
import app.event.WebLauncherTypeEvent
import app.download.EventBus
import app.mvp.DefaultPresenterActivity
import app.resources3.NotificationUtil
import push.channel.PushChannel
import app.statistics.StatisticsReporter

/**
 * 接收通知，接口或本地通知的界面
 *
 */
@Route(path = "/common/launcher")
class CommonLauncherActivity : DefaultPresenterActivity(){

    /**
     * No layout is supplied; the activity only dispatches an event and finishes.
     */
    override fun createContentView(): View? {
        return null
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val type = intent?.getStringExtra("type")?:""
        // This is the same test as isFCMChannel below, run before the intent-null fallback.
        val isPush = PushChannel.values().firstOrNull{ it.key==type } != null

        // The let block yields null only when intent is null, and that falls back to (true, ""),
        // which means login with no link. Otherwise the pair holds (needs login, deep link).
        val result = NotificationUtil.let {
            intent?.let { intent ->
                val channel = intent.getStringExtra("type")?:""
                var targetUrl = intent.getStringExtra("target_url")?:""

                // fcm 消息点击上报
                val isFCMChannel = PushChannel.values().firstOrNull { it.key==channel }!=null
                val fcmMsgId = intent.getStringExtra("nip.message_id")?:""
                // A click is reported only when the type is a push channel and a message id is
                // present.
                if(isFCMChannel && fcmMsgId.isNotEmpty()){
                    if (targetUrl.isNotEmpty()) {
                        try {
                            targetUrl = Uri.parse(targetUrl)
                                .buildUpon()
                                .appendQueryParameter("fcmMsgId",fcmMsgId)
                                .build().toString()
                        }catch (e:Throwable){
                        }
                    }

                    // Each text prefers the nip.* extra, then the plain one, then an empty string.
                    val fcmTitle: String = intent.getStringExtra("nip.message_title")
                        ?: intent.getStringExtra("title") ?: ""
                    val fcmContent: String = intent.getStringExtra("nip.message_content")
                        ?: intent.getStringExtra("content") ?: ""
                    val fcmUniqueId = intent.getStringExtra("unique_id")?:""
                    // Free-text values are cut by StatisticsReporter.truncate to 90; unique_id is
                    // sent as it is.
                    val bundle = Bundle().apply {
                        putString("fcmpush_msg_id",
                            StatisticsReporter.truncate(fcmMsgId, 90))
                        putString("unique_id",fcmUniqueId)
                        putString("title",
                            StatisticsReporter.truncate(fcmTitle, 90))
                        putString("content",
                            StatisticsReporter.truncate(fcmContent, 90))
                        putString("target_url",
                            StatisticsReporter.truncate(targetUrl, 90))
                    }
                    StatisticsReporter.logFirebaseEvent("fcmpush_click",bundle)
                }

                val scheme=intent.dataString?:""
                val deeplinkUrl=
                    if((Intent.ACTION_VIEW == intent.action && !scheme.isBlank()
                            && scheme.startsWith("zaldero")))
                        intent.data?.let { uri -> uri.buildUpon() }?.let {
                            if (intent.scheme == "zaldero")
                                it.scheme("https")
                            else it
                        }?.build()?.toString() ?: ""
                    else if ((targetUrl.trim().isNotEmpty() && isFCMChannel) )
                        targetUrl
                    else ""

                val notNeedLogin = if (deeplinkUrl.isNotEmpty()) {
                    try {
                        // toBoolean is true only for "true" in any letter case. A missing value,
                        // any other value or a parse error means login is required.
                        Uri.parse(deeplinkUrl).getQueryParameter("notNeedLogin")?.toBoolean() ?: false
                    } catch (e: Throwable) {
                        false
                    }
                } else false

                // With ?notNeedLogin=true the pair is (false, url), which leads to
                // WebLauncherTypeEvent.
                Pair(
                    !notNeedLogin,
                    deeplinkUrl,
                )
            }
        } ?: Pair(
            true,""
        )

        // A launcher-icon MAIN start that is not a push and whose task already has activities
        // below it closes without posting anything, leaving the existing task as it was.
        if  (!isPush && !isTaskRoot &&
            intent?.hasCategory(Intent.CATEGORY_LAUNCHER) == true &&
            intent?.action == Intent.ACTION_MAIN) {
            finish()
            return
        }

        // The login path carries the link, possibly empty, in StartLoginEvent. Otherwise the link
        // goes straight to WebLauncherTypeEvent.
        if(result.first)
            EventBus.post(StartLoginEvent::class.java,
                StartLoginEvent(
                    result.second
                )
            )
        else
            EventBus.post(WebLauncherTypeEvent::class.java,
                WebLauncherTypeEvent(

                    result.second
                )
            )

        finish()
    }

    override fun finish() {
        super.finish()
        // Must run after super.finish so that the close has no exit animation.
        overridePendingTransition(0,0)
    }
}
