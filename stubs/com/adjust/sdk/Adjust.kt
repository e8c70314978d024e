// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not on Maven Central): attribution with no
// server. Tracked events and session parameters are kept in memory while the SDK is started.
package com.adjust.sdk

import android.content.Context

object Adjust {
    private var config: AdjustConfig? = null
    @JvmField
    val trackedEvents: MutableList<AdjustEvent> = java.util.Collections.synchronizedList(ArrayList())
    @JvmField
    val sessionCallbackParameters: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    @JvmStatic
    fun onResume() {}

    @JvmStatic
    fun onPause() {}

    /** Events tracked before onCreate are dropped, as the SDK is not started. */
    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        if (config != null) trackedEvents.add(event)
    }

    @JvmStatic
    fun addSessionCallbackParameter(key: String, value: String) {
        // Only stored. The SDK adds these parameters to later sessions and events, but
        // trackedEvents here never carry them.
        sessionCallbackParameters[key] = value
    }
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    private var logLevel = LogLevel.INFO

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun getLogLevel() = logLevel

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustEvent(val eventToken: String) {
    val callbackParameters: MutableMap<String, String> = LinkedHashMap()
    private var revenue: Double? = null
    private var currency: String? = null
    private var orderId: String? = null

    fun addCallbackParameter(key: String, value: String) {
        callbackParameters[key] = value
    }

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }

    fun setOrderId(orderId: String) {
        this.orderId = orderId
    }

    fun getRevenue() = revenue

    fun getCurrency() = currency

    fun getOrderId() = orderId
}

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS }
