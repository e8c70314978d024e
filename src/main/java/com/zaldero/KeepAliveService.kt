/*
 * Runs a started service that, below Android 7.0, puts itself in the foreground with notification
 * id 10001 and then starts HelperService. HelperService builds the same notification, calls
 * startForeground with the same id 10001 and stops itself at once. On 7.0 and above neither
 * service does anything but return. Any exception during setup is swallowed, so onStartCommand
 * always returns normally. KeepAliveService returns START_STICKY on every version, which asks the
 * system to recreate it after it is killed.
 */
package com.zaldero

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import appcontext.AppContextHolder
import com.fenreto.feature.webview.web.MainWebViewActivity

/**
 * 保活服务：Android 7.0 以下以前台服务方式运行
 *
 */
internal class KeepAliveService : Service() {

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {

        // Everything below runs only on API levels under 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                val context : Context = AppContextHolder.getContext()
                val appName = context.getString(R.string.app_name)
                // A tap opens MainWebViewActivity. NEW_TASK is needed because the start comes from
                // a non-activity context, and CLEAR_TOP closes any activities above an existing
                // instance.
                val notificationIntent =
                    Intent(
                        context,
                        MainWebViewActivity::class.java
                    ).apply {
                        this.flags =
                            (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                // Request code 0 with FLAG_UPDATE_CURRENT makes both services share one
                // PendingIntent slot; the later call updates it instead of adding a second one.
                val pendingIntent: PendingIntent =
                    PendingIntent.getActivity(
                        context, 0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                // Title and text are both the app name, and the launcher icon is the small icon.
                NotificationCompat.Builder(
                    context
                ).apply {
                    setSmallIcon(R.mipmap.ic_launcher)
                    setContentTitle(appName)
                    setContentText(appName)
                    setContentIntent(pendingIntent)
                }.build().apply {
                    // 10001 must stay equal to the id in HelperService; the helper depends on the
                    // two notifications sharing it.
                    startForeground(10001, this)
                }

                // 启动 HelperService，它以相同的通知 id 进入前台后立即停止自身
                startService(Intent(this, HelperService::class.java))
            }catch (e:Throwable){
            }
        }

        return START_STICKY
    }

    /**
     * Binding is not supported, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    // 以与 KeepAliveService 相同的通知 id 开启前台服务，然后立刻停止自身
    class HelperService : Service() {

        override fun onStartCommand(
            intent: Intent?,
            flags: Int,
            startId: Int
        ): Int {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    val context : Context = AppContextHolder.getContext()
                    val appName = context.getString(R.string.app_name)
                    val notificationIntent =
                        Intent(
                            context,
                            MainWebViewActivity::class.java
                        ).apply {
                            this.flags =
                                (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    val pendingIntent: PendingIntent =
                        PendingIntent.getActivity(
                            context, 0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    NotificationCompat.Builder(
                        context
                    ).apply {
                        setSmallIcon(R.mipmap.ic_launcher)
                        setContentTitle(appName)
                        setContentText(appName)
                        setContentIntent(pendingIntent)
                    }.build().apply {
                        startForeground(10001, this)
                    }

                    // Stops right after entering the foreground with KeepAliveService's
                    // notification id.
                    stopSelf()
                }catch (e:Throwable){
                }
            }

            // Uses Service's default return value, unlike the START_STICKY of the outer service.
            return super.onStartCommand(intent, flags, startId)
        }

        override fun onBind(intent: Intent?): IBinder? {
            return null
        }

    }
}
