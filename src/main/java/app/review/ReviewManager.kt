/*
 * Runs the Google Play in-app review flow in stages and reports each stage's timing.
 * requestReview, or ReviewRequestTask when called off the main thread, adds the caller's callback
 * to pendingCallbacks and, unless flowInProgress is already set, requests review info.
 * ReviewInfoListener then launches the review flow, directly or through ReviewLaunchTask, and
 * ReviewResultListener logs the outcome. Every failure branch and the final listener end in
 * drainCallbacks, which clears the set, resets flowInProgress and runs the callbacks, so
 * overlapping requests share one flow and all their callbacks fire together. userToJson is a
 * separate helper that serializes account fields.
 */
package app.review

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.webkit.WebSettings
import app.solraren.getMainHandler
import account.auth.AccountInfo
import app.statistics.StatisticsReporter
import appcontext.AppContextHolder
import bundles.BundleFactory
import com.google.android.play.core.review.ReviewInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.ReviewManager as PlayReviewManager
import org.json.JSONObject

/**
 * pendingCallbacks is a LinkedHashSet, so callbacks run in insertion order and the same lambda
 * instance added twice runs once; flowInProgress is cleared only when callbacks are drained.
 */
@SuppressLint("LogConditional")
internal object ReviewManager {
    // 使用 lazy 延迟初始化 Set 集合
    val pendingCallbacks = lazy { LinkedHashSet<() -> Unit>() }

    // 标记请求流程是否已开始
    var flowInProgress = false

    /**
     * Computed from the application context on first access of value and reused afterwards.
     */
    val defaultUserAgent = lazy {
        WebSettings.getDefaultUserAgent(AppContextHolder.getContext())
    }

    /**
     * Handles the requestReviewFlow result (step 2) and either launches the review flow or ends
     * the flow on error.
     */
    private class ReviewInfoListener<ResultT>(
        private val startTime: Long,
        private val googlePlayManager: PlayReviewManager,
        private val activity: Activity,
    ) : OnCompleteListener<ResultT> {

        override fun onComplete(itTask: Task<ResultT>) {
            // Time spent obtaining review info; passed on as elapsed and finally reported as
            // duration_2.
            val deltaTime = SystemClock.elapsedRealtime() - startTime
            if (itTask.isSuccessful) {
                Log.i("GooglePlayRate", "step2:success")

                // Off the main thread the launch is posted as ReviewLaunchTask through
                // getMainHandler; on it, the same launch runs inline.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    val newTask = ReviewLaunchTask(
                        googlePlayManager = googlePlayManager,
                        activity = activity,
                        itTask = itTask,
                        startTime = startTime,
                        elapsed = deltaTime,
                    )
                    getMainHandler().post(newTask)
                } else {
                    try {
                        // The cast throws if the result is not a ReviewInfo; the catch below logs
                        // it as step3 and drains callbacks.
                        val launchTask = googlePlayManager.launchReviewFlow(
                            activity,
                            itTask.result as ReviewInfo)
                        val onCompleteListener = ReviewResultListener<Void>(
                            startTime,
                            deltaTime
                        )
                        launchTask.addOnCompleteListener(onCompleteListener)
                    } catch (ex: Throwable) {
                        Log.i("GooglePlayRate", "step3:error = $ex")
                        logRateEvent(startTime, "error", "step3:$ex", null)
                        drainCallbacks()
                    }
                }
            } else {
                Log.i("GooglePlayRate", "step2:error = ${itTask.exception}")
                logRateEvent(startTime, "error", "step2:${itTask.exception}", null)
                // Draining here is what resets flowInProgress; without it every later
                // requestReview would only queue its callback and return.
                drainCallbacks()
            }
        }
    }

    /**
     * 任务1：请求评分信息
     */
    private class ReviewRequestTask(
        private val callback: (() -> Unit)?,
        private val activity: Activity,
    ) : Runnable {
        override fun run() {
            callback?.let {
                ReviewManager.pendingCallbacks.value.add(it)
            }

            // A second request during a running flow only queues its callback, which runs when
            // that flow drains.
            if (ReviewManager.flowInProgress) {
                return
            }
            ReviewManager.flowInProgress = true

            val startTime = SystemClock.elapsedRealtime()
            try {
                val applicationContext = activity.applicationContext
                // Falls back to the first application context if the second lookup returns null.
                val context = applicationContext.applicationContext ?: applicationContext
                val googlePlayManager = ReviewManagerFactory.create(context)

                googlePlayManager.requestReviewFlow().addOnCompleteListener(
                    ReviewInfoListener<ReviewInfo>(
                        startTime = startTime,
                        googlePlayManager = googlePlayManager,
                        activity = activity,
                    )
                )
            } catch (ex: Throwable) {
                Log.i("GooglePlayRate", "step1:error = $ex")
                logRateEvent(startTime, "error", "step1:$ex", null)
                drainCallbacks()
            }
        }
    }

    /**
     * 任务3：拉起评分界面
     */
    private class ReviewLaunchTask(
        private val googlePlayManager: PlayReviewManager,
        private val activity: Activity,
        private val itTask: Task<*>,
        private val startTime: Long,
        private val elapsed: Long,
    ) : Runnable {
        /**
         * Launch of the review flow (step 3), posted by ReviewInfoListener when its result arrived
         * off the main thread.
         */
        override fun run() {
            try {
                googlePlayManager.launchReviewFlow(activity, itTask.result as ReviewInfo)
                    .addOnCompleteListener(
                        ReviewResultListener<Void>(
                            startTime,
                            elapsed
                        )
                    )
            } catch (ex: Throwable) {
                Log.i("GooglePlayRate", "step3:error = $ex")
                logRateEvent(startTime, "error", "step3:$ex", null)
                drainCallbacks()
            }
        }
    }

    /**
     * 统一执行所有挂起的回调逻辑
     */
    private fun drainCallbacks() {
        // Off the main thread the clearing and running are handed to a posted ReviewFlushTask,
        // which repeats the steps below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(ReviewFlushTask())
            return
        }

        // Copying before clearing lets a callback call requestReview again: flowInProgress is
        // already false, so it fills the emptied set and starts a new flow.
        val toInvoke = ArrayList(pendingCallbacks.value)
        pendingCallbacks.value.clear()
        flowInProgress = false
        for (cb in toInvoke) {
            cb.invoke()
        }
    }

    /**
     * 请求评分
     */
    fun requestReview(activity: Activity, callback: (() -> Unit)?) {
        // Off the main thread the whole request, including queuing the callback, is deferred to
        // ReviewRequestTask.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(
                ReviewRequestTask(
                    callback = callback,
                    activity = activity
                )
            )
            return
        }

        // 将回调添加到挂起池中
        callback?.let { pendingCallbacks.value.add(it) }

        if (flowInProgress) {
            return
        }
        flowInProgress = true

        val startTime = SystemClock.elapsedRealtime()
        try {
            val applicationContext = activity.applicationContext
            val context = applicationContext.applicationContext ?: applicationContext
            val googlePlayManager = ReviewManagerFactory.create(context)

            googlePlayManager.requestReviewFlow().addOnCompleteListener(
                ReviewInfoListener(
                    startTime = startTime,
                    googlePlayManager = googlePlayManager,
                    activity = activity,
                )
            )
        } catch (ex: Throwable) {
            Log.i("GooglePlayRate", "step1:error = $ex")
            logRateEvent(startTime, "error", "step1:$ex", null)
            drainCallbacks()
        }
    }

    // 最后一步回调 (统计耗时: 有 elapsed: duration_2)
    private class ReviewResultListener<ResultT>(
        private val startTime: Long,
        private val elapsed: Long,
    ) : OnCompleteListener<ResultT> {
        /**
         * Success and failure both log type ok and end the flow. Example: start 1000, info at
         * 1300, finish 2500 gives duration_2 300 and duration 1500.
         */
        override fun onComplete(it: Task<ResultT>) {
            val msg: String
            if (it.isSuccessful) {
                Log.i("GooglePlayRate", "step4:ok_success")
                msg = "step4:ok"
            } else {
                Log.i("GooglePlayRate", "step4:ok_error = ${it.exception}")
                msg = "step4:error=${it.exception}"
            }
            logRateEvent(startTime, "ok", msg, elapsed)
            drainCallbacks()
        }
    }

    /**
     * 上报 GooglePlay 评分事件 【耗时统计】
     */
    fun logRateEvent(
        startTime: Long,
        type: String,
        msg: String,
        elapsed: Long?
    ) {
        val payload = BundleFactory.create("type", type).apply {
            // msg passes through StatisticsReporter.truncate with a limit of 90 before being
            // stored.
            putString("msg", StatisticsReporter.truncate(msg, 90))

            // 记录当前耗时
            val deltaTime = SystemClock.elapsedRealtime() - startTime
            // Measured at logging time, so for errors it is the time until the failing step.
            putLong("duration", deltaTime)
            // Only ReviewResultListener passes a non-null elapsed, so error events carry no
            // duration_2.
            if (elapsed != null) {
                putLong("duration_2", elapsed)
            }
        }
        StatisticsReporter.logFirebaseEvent("open_google_play_rate", payload)
    }

    /**
     * Serializes the account fields with the given idToken, null becoming an empty string; any
     * exception yields an empty string instead of JSON.
     */
    fun AccountInfo.userToJson(idToken: String?): String {
        return try {
            val jsonObject = JSONObject()
            jsonObject.put("isLogin", this.hasLogin)
            jsonObject.put("idToken", idToken ?: "")
            jsonObject.put("userId", this.userId)
            jsonObject.put("providerId", this.providerId)
            jsonObject.put("displayName", this.displayName)
            jsonObject.put("photoUrl", this.avatarUrl)
            jsonObject.put("email", this.email)
            jsonObject.put("phoneNumber", this.phoneNumber)
            jsonObject.toString()
        } catch (ex: Throwable) {
            ""
        }
    }
}
