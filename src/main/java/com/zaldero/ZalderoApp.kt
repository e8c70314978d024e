/*
 * Sets up process-wide state when the app starts. On API 28 and later, attachBaseContext first
 * gives every non-main process its own WebView data directory and handles a WebView lock file that
 * another process may hold. onCreate then fills global holders, starts the analytics, attribution,
 * routing, push, account and support libraries, and registers handlers on EventBus. The activity
 * lifecycle object keeps a count of live activities and gives ZendeskPopupManager the current
 * activity and weak activity references, and it dismisses an activity's popups when that activity
 * is destroyed. Many setup steps sit in their own try/catch with an empty handler, so a throw
 * there is swallowed and onCreate goes on.
 */
package com.zaldero

import account.auth.AddListener
import account.auth.Logout
import account.auth.AppExecutors
import account.auth.RefreshAccount
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import appcontext.AppContextHolder
import app.solraren.ActivityCountCallbacks
import app.solraren.ActivityLifecycleForwarder
import app.solraren.ActivityStateCallbacks
import app.solraren.executeCommon
import app.resources3.ShopCache
import callbacks.AppInstanceIdListener
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.alibaba.android.arouter.launcher.ARouter
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.zaldero.sharedpref.FcmTokenHasSet
import com.zaldero.sharedpref.ZendeskFcmTokenHasSet
import com.fenreto.feature.common.sharedpref.FaqConfigPathSharePref
import com.fenreto.feature.common.sharedpref.FaqConfigUrlSharePref
import com.fenreto.feature.common.sharedpref.FaqConfigVersionSharePref
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.common.sharedpref.WhatsappLoginABTestTagSharePref
import com.fenreto.feature.push.PushUtil
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.AccountManager.LogoutListener
import com.fenreto.lib.account.AccountManager.LogoutReason
import com.fenreto.lib.account.IAccountInitCallback
import androidx.core.os.bundleOf
import com.fenreto.lib.dataStorage.NIPStorage
import com.fenreto.lib.dataStorage.imp.StorageConfig
import config.FeatureSwitch
import app.download.NetworkInfoProvider
import app.download.EventBus
import core.WhatsappLoginAbTest
import app.event.GooglePlayRateEvent
import app.event.LoginResultEvent
import app.event.StartLoginEvent
import app.event.StartLogoutEvent
import app.event.WebLauncherTypeEvent
import app.event.ZendeskSendNotificationEvent
import faq.FaqConfigDownloadTask
import faq.FaqFlowResolver
import app.help.HelpConfigLoader
import java.io.File
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import login.ClearLoginHandler
import login.LoginWaLinkHandler
import module.ModuleInitializer
import image.ImageLoader
import okhttp3.OkHttpClient
import prefs.NotificationPrefs as PrefStore
import app.resources2.PushEventListener
import app.review.ReviewEventHandler
import app.review.WebLinkEventHandler
import nav.routes.RouteNavigator
import schedule.TaskScheduler
import app.share.gallery.ShareState
import startup.SdkInitializer
import app.statistics.StatisticsReporter
import app.support.database.ExecutorHolder
import app.support.database.StorageManager
import app.support2.initHelpCenterData
import app.support2.InstallReferrerListener
import app.support2.ZendeskPopupManager
import phoneinfo.FetchUserPhoneInfoFunction
import app.support.NoOpEventHandler
import app.support.RefreshOnEventHandler
import app.support.ZendeskSupportManager

class ZalderoApp : Application() {
    /**
     * Counts activities created and not yet destroyed; onActivityCreated raises it and
     * onActivityDestroyed lowers it.
     */
    @JvmField
    var activityCount: Int = 0

    /**
     * Only gets events after onCreate wraps it in ActivityLifecycleForwarder and registers it.
     */
    @JvmField
    val lifecycleCallbacks: ActivityStateCallbacks = object : ActivityStateCallbacks() {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // Logs app_open only when no activity is alive: a cold launch goes from 0 to 1 and
            // logs, while opening a second screen goes from 1 to 2 and does not.
            if (this@ZalderoApp.activityCount == 0) {
                StatisticsReporter.logEvent("app_open", null)
            }
            this@ZalderoApp.activityCount++
            val popupManager = ZendeskPopupManager.getInstance()
            // The key is activity.hashCode(), the same key onActivityDestroyed uses to drop
            // popups, container views and this reference; the WeakReference keeps the map from
            // holding the activity alive.
            popupManager.activityRefs.put(activity.hashCode(), WeakReference(activity))
        }

        override fun onActivityStarted(activity: Activity) {
            val popupManager = ZendeskPopupManager.getInstance()
            // The most recently started activity becomes the host that popups are shown on.
            popupManager.currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {
            // Adjust session tracking follows the resume and pause of every activity.
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
            val popupManager = ZendeskPopupManager.getInstance()
            // Clears the host only if it is still this activity. When A opens B, B's onStart runs
            // before A's onStop, so clearing without this check would wipe B.
            if (popupManager.currentActivity == activity) {
                popupManager.currentActivity = null
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            this@ZalderoApp.activityCount--
            val popupManager = ZendeskPopupManager.getInstance()
            val hashCode = activity.hashCode()
            // Dismisses every popup still attached to the dying activity before its entry is
            // removed, so no popup window outlives its activity.
            val popups = popupManager.popupsByActivity.get(hashCode)
            if (popups != null) {
                for (popup in popups.values) {
                    popup.dismiss()
                }
                popupManager.popupsByActivity.remove(hashCode)
            }
            popupManager.containerViews.remove(hashCode)
            popupManager.activityRefs.remove(hashCode)
        }
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Application.getProcessName and WebView.setDataDirectorySuffix exist only from API 28, so
        // nothing in this method runs on older versions.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                val processName = Application.getProcessName()
                // For the main process str stays unset, so the lock path uses the plain
                // app_webview folder; for other processes it becomes an underscore plus the hex
                // digest.
                var str = ""
                // Secondary processes get their own WebView data directory, suffixed by the MD5 of the process name
                if ("com.zaldero" != processName) {
                    try {
                        // Example: a process named com.zaldero:other gives 16 digest bytes and so
                        // 32 lowercase hex characters; "and 255" maps negative bytes into 0..255
                        // so that "%02x" always prints two digits.
                        val digest = MessageDigest.getInstance("MD5").digest(
                            processName.toByteArray(
                                Charsets.UTF_8
                            )
                        )
                        val sb2 = StringBuilder()
                        for (b2 in digest) {
                            sb2.append(
                                String.format(
                                    Locale.US,
                                    "%02x",
                                    b2.toInt() and 255
                                )
                            )
                        }
                        str = sb2.toString()
                    } catch (th: Throwable) {
                    }
                    val suffix = str.trim()
                    // Must run before any WebView is created in this process, and
                    // attachBaseContext runs before onCreate and before any activity.
                    WebView.setDataDirectorySuffix(suffix)
                    str = "_$suffix"
                }
                // Runs for the main process and for other processes, each with its own folder
                // name.
                deleteStaleWebViewLock(str)
            } catch (th2: Throwable) {
            }
        }
    }

    // Replaces a WebView data lock file that is still held, so the WebView can start
    fun deleteStaleWebViewLock(str: String) {
        // Example paths: the main process uses <dataDir>/app_webview/webview_data.lock, and
        // another process uses <dataDir>/app_webview_<hex>/webview_data.lock.
        val file = File(
            "${this.dataDir.absolutePath}/app_webview${str}/webview_data.lock"
        )
        if (file.exists()) {
            val deleted = try {
                // tryLock returns a lock when no other process holds the file and null when
                // another process does; it can also throw, for example when this JVM already holds
                // a lock on it.
                val tryLock = RandomAccessFile(file, "rw").channel.tryLock()
                if (tryLock != null) {
                    // The lock was free, so the lock is released and the file is left in place.
                    tryLock.close()
                    return
                }
                // Another process holds the lock, so the file is deleted and the delete result is
                // kept in deleted.
                file.delete()
            } catch (th2: Throwable) {
                // If opening or locking threw, the file is deleted and an empty one is created in
                // its place, and the method returns before reaching the block below.
                if (file.exists() && file.delete()) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                    } catch (th3: Throwable) {
                    }
                }
                return
            }
            try {
                // Creates a new empty lock file only when the delete succeeded.
                if (deleted && !file.exists()) {
                    file.createNewFile()
                }
            } catch (th4: Throwable) {
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Filled first because later steps, such as the notification channel and the network
        // receivers, get the app back through AppContextHolder.instance().
        AppContextHolder.application.set(this)
        AppContextHolder.debug.set(false)
        AppContextHolder.packageName.set("com.zaldero")
        AppContextHolder.baseUrl.set("https://app.example")
        try {
            SdkInitializer.init(this)
        } catch (th4: Throwable) {
        }
        FeatureSwitch.enabled = false
        StorageManager.getInstance()
        // NIPStorage.init must come before newBuilder; the storage built on the SUPPORT_TABLE
        // config becomes StorageManager.mStorage.
        NIPStorage.init(this)
        StorageManager.mStorage = NIPStorage.newBuilder(this)
            .storageConfig(StorageConfig.newInstants("SUPPORT_TABLE"))
            .build()
        val appName = getString(R.string.app_name)
        // The app name is the album that saved media go to (ShopCache.cachedPath), written while
        // holding the ShopCache class lock.
        synchronized(ShopCache::class.java) {
            ShopCache.cachedPath = appName
        }
        try {
            val adjustConfig = AdjustConfig(
                this, "YOUR_ADJUST_APP_TOKEN",
                "production"
            )
            if (AppContextHolder.isDebug()) {
                adjustConfig.setLogLevel(
                    LogLevel.VERBOSE
                )
            }
            Adjust.onCreate(adjustConfig)
            // Searches the signed-in Firebase user's providers for "phone". If several match, the
            // last one wins, and a non-blank number is added to every Adjust session.
            val res = Firebase.auth.currentUser
            var str: String? = null
            if (res != null) {
                val providerData = res.providerData
                if (providerData != null) {
                    for (userInfo in providerData) {
                        if ("phone" == userInfo.providerId) {
                            str = userInfo.phoneNumber
                        }
                    }
                }
            }
            if (str != null) {
                if (!str.isBlank()) {
                    Adjust.addSessionCallbackParameter("user_phone_num", str)
                }
            }
        } catch (th6: Throwable) {
        }
        try {
            FacebookSdk.sdkInitialize(this)
            AppEventsLogger.activateApp(this, null)
            if (AppContextHolder.isDebug()) {
                FacebookSdk.setIsDebugEnabled(true)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
            }
        } catch (th8: Throwable) {
        }
        ARouter.init(this)
        // Fills the RouteNavigator sets in Application.onCreate, before any activity can start
        // routing.
        val set = RouteNavigator.pathSet
        set.add("http")
        set.add("https")
        RouteNavigator.groupSet.add("zaldero")
        val set3 = RouteNavigator.hostSet
        set3.add("youtube")
        set3.add("youtu.be")
        // Android calls registered lifecycle callbacks in registration order, so the forwarder
        // sees each event before ActivityCountCallbacks.
        registerActivityLifecycleCallbacks(
            ActivityLifecycleForwarder(
                lifecycleCallbacks
            )
        )
        registerActivityLifecycleCallbacks(
            ActivityCountCallbacks()
        )
        // Launched on MainScope and not awaited, so the phone info fetch can finish after onCreate
        // returns.
        MainScope().launch { FetchUserPhoneInfoFunction { }.fetchUserPhoneInfo() }
        ShareState.mShareLinkUrl = "https://app.example/share"
        // LoginResultEvent is registered three times in this method: PushEventListener,
        // RefreshOnEventHandler and the lambda further down.
        EventBus.register(
            GooglePlayRateEvent::class.java,
            ReviewEventHandler
        )
        EventBus.register(
            WebLauncherTypeEvent::class.java,
            WebLinkEventHandler
        )
        EventBus.register(
            StartLoginEvent::class.java,
            LoginWaLinkHandler
        )
        EventBus.register(
            StartLogoutEvent::class.java,
            ClearLoginHandler
        )
        // Reading value builds the lazy client here, on the main thread, and ImageLoader then
        // shares the same instance.
        ImageLoader.httpClient = httpClient.value
        val pushAppName = getString(R.string.app_name)
        // The icon and app name are set before setup() so that setup can use them.
        PushUtil.iconRes = R.mipmap.ic_launcher
        PushUtil.appName = pushAppName
        PushUtil.setup()
        EventBus.register(
            LoginResultEvent::class.java,
            PushEventListener
        )
        EventBus.register(
            LoginResultEvent::class.java,
            RefreshOnEventHandler
        )
        EventBus.register(
            ZendeskSendNotificationEvent::class.java,
            NoOpEventHandler
        )
        ZendeskSupportManager.notificationIcon = R.mipmap.ic_launcher
        ZendeskSupportManager.pendingIntentFactory = PushPendingIntentFactory()
        try {
            // NotificationChannel exists only from API 26; creating a channel whose id already
            // exists does not add a second one.
            if (Build.VERSION.SDK_INT >= 26) {
                val instance = AppContextHolder.instance()
                val notificationChannel = NotificationChannel(
                    "default_nc_zendesk",
                    instance.getString(R.string.zendesk_notification_channel_name),
                    3
                )
                val systemService = instance.getSystemService("notification") as NotificationManager
                systemService.createNotificationChannel(notificationChannel)
            }
        } catch (th11: Throwable) {
        }
        try {
            FirebaseApp.initializeApp(this)
            val handler = TaskScheduler.handler()
            val task = TaskScheduler.task
            // Removes any queued post of the task before running it directly, so a pending copy
            // does not also run.
            handler.removeCallbacks(task)
            task.run()
        } catch (th12: Throwable) {
        }
        ShopCache.reserved1 = null
        ShopCache.reserved2 = null
        try {
            // The connection result arrives later through InstallReferrerListener, which is given
            // the client and the app.
            val referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient.startConnection(
                InstallReferrerListener(
                    referrerClient, this
                )
            )
        } catch (th14: Throwable) {
        }
        // The flag is reset to false before preferences and application are set and
        // IAccountInitCallback is notified.
        AccountManager.initialized = false
        try {
            FirebaseApp.initializeApp(this)
            AccountManager.preferences = getSharedPreferences(
                "nip_account_sharedPre", 0
            )
            AccountManager.application = this
            IAccountInitCallback.notifyInitializing(this)
        } catch (th15: Throwable) {
        }
        AppExecutors.runOnMain(
            AddListener(
                LoginStateListener()
            )
        )
        EventBus.register(LoginResultEvent::class.java) { loginResultEvent: LoginResultEvent ->
            if (loginResultEvent.success) {
                val res = Firebase.auth.currentUser
                var phone: String? = null
                if (res != null) {
                    val providerData = res.providerData
                    if (providerData != null) {
                        for (userInfo in providerData) {
                            if ("phone" == userInfo.providerId) {
                                phone = userInfo.phoneNumber
                            }
                        }
                    }
                }
                if (phone != null) {
                    if (!phone.isBlank()) {
                        Adjust.addSessionCallbackParameter("user_phone_num", phone)
                    }
                }
            }
        }
        // A stored login without the HasLoginServer flag is logged out on the main thread.
        if (AccountManager.currentUser().hasLogin && !(PrefStore.get<Boolean>(
                HasLoginServer::class.java
            ) as Boolean)
        ) {
            Log.i("Zaldero", "GoogleLoginManager.signOut ")
            AppExecutors.runOnMain(Logout(null))
        }
        if (NetworkInfoProvider.needsRegister) {
            // Cleared before registering, so a later check of needsRegister skips the work. A
            // single receiver instance is registered for both filters.
            NetworkInfoProvider.needsRegister = false
            try {
                val instance2 = AppContextHolder.instance()
                val receiver = NetworkInfoProvider.NetworkChangeReceiver()
                instance2.registerReceiver(
                    receiver,
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                )
                instance2.registerReceiver(
                    receiver,
                    IntentFilter("android.net.wifi.WIFI_STATE_CHANGED")
                )
            } catch (th17: Throwable) {
            }
        }
        // Account login events are passed on to StatisticsReporter under their own name and
        // params.
        AccountManager.loginCallback = { eventName: String, eventParams: Bundle ->
            StatisticsReporter.logEvent(eventName, eventParams)
        }
        AppExecutors.runOnMain(RefreshAccount(null))
        // Requests an ID token with true and ignores both strings it returns.
        AccountManager.requestIdToken(true) { _: String, _: String -> }
        val zendeskSupportManager = ZendeskSupportManager
        zendeskSupportManager.initialize()
        zendeskSupportManager.setEnabled(true)
        ZendeskPopupManager.getInstance()
        try {
            startService(Intent(this, KeepAliveService::class.java))
        } catch (th16: Throwable) {
        }
        ExecutorHolder.dispatcher.launch(block = initHelpCenterData)
        val faqUrl = HelpConfigLoader.buildHelpConfig().faqUrl
        val faqVersion = HelpConfigLoader.buildHelpConfig().faqVersion
        val savedUrl = PrefStore.get<String>(FaqConfigUrlSharePref::class.java)
        // Example: a saved version of 3 and a config version of 4 trigger a new download; a
        // changed url alone also triggers one.
        val savedVersion = PrefStore.get<Number>(FaqConfigVersionSharePref::class.java).toLong()
        // Download the FAQ config again when its url or version changed
        if ((faqUrl != savedUrl || faqVersion != savedVersion) && !FaqFlowResolver.isLoadingConfig) {
            // Set before the task starts, so a second check while loading skips the download.
            FaqFlowResolver.isLoadingConfig = true
            val oldPath = PrefStore.get<String>(FaqConfigPathSharePref::class.java)
            val cacheDir = AppContextHolder.instance().cacheDir
            // Each download gets a new path, <cacheDir>/faq_cache/<uuid>.bpmn, and the task also
            // receives the previously saved path.
            val filePath = File(cacheDir, "faq_cache").absolutePath + "/" + UUID.randomUUID() + ".bpmn"
            val bundle = bundleOf("type" to "start", "url" to faqUrl)
            bundle.putString("version", faqVersion.toString())
            StatisticsReporter.logEvent("load_faq_config", bundle)
            executeCommon(FaqConfigDownloadTask(faqUrl, filePath, faqVersion, oldPath))
        }
        // The app instance id is fetched only when the stored A/B tag reads 0.
        if (PrefStore.get<Number>(WhatsappLoginABTestTagSharePref::class.java).toInt() == 0) {
            FirebaseAnalytics.getInstance(AppContextHolder.instance()).appInstanceId
                .addOnSuccessListener(AppInstanceIdListener)
        }
        WhatsappLoginAbTest.setup()
        // ModuleInitializer runs last, and initialized is set only after start() returns.
        ModuleInitializer.application = this
        ModuleInitializer.start()
        ModuleInitializer.initialized.set(true)
    }

    /**
     * On logout both FCM token flags are set to false. onLogoutFinished does nothing.
     */
    class LoginStateListener : LogoutListener {
        override fun onLogout(
            reason: LogoutReason
        ) {
            PrefStore.put(FcmTokenHasSet::class.java, false)
            PrefStore.put(ZendeskFcmTokenHasSet::class.java, false)
        }

        override fun onLogoutFinished() {}
    }

    /**
     * The extras carry the request, message, name, unique id, subject and FAQ type to
     * MainWebViewActivity. Each intent gets a data URI from the current time, so
     * Intent.filterEquals sees every notification's intent as different and request code 0 does
     * not make them share one PendingIntent.
     */
    class PushPendingIntentFactory : ZendeskSupportManager.PendingIntentFactory {
        override fun buildPendingIntent(
            messageId: String?, requestId: String, name: String, uniqueId: String, subject: String?, faqType: String
        ): PendingIntent {
            val bundle = Bundle()
            bundle.putString("key_request_id", requestId)
            bundle.putString("key_message_id", messageId)
            bundle.putString("key_name", name)
            bundle.putString("key_unique_id", uniqueId)
            bundle.putString("key_subject", subject)
            bundle.putString("key_faq_type", faqType)
            return PendingIntent.getActivity(
                AppContextHolder.instance(),
                0,
                Intent(
                    AppContextHolder.instance(),
                    MainWebViewActivity::class.java
                )
                    .setFlags(67108864)
                    .putExtras(bundle)
                    .setData(Uri.parse(System.currentTimeMillis().toString())),
                134217728
            )
        }
    }

    companion object {
        @JvmField
        val httpClient: Lazy<OkHttpClient> = lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}
