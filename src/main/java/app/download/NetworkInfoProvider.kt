/*
 * Reports the current connection as an integer code and as a NetworkUtil.NetworkType. It also
 * lists the DNS servers and link addresses of all networks, and fans connectivity broadcasts out
 * to registered listeners. The codes are 1 none, 2 wifi, 3 2G, 4 3G, 5 4G and 6 unknown, and
 * currentNetworkType maps code n to enum entry n-1, so the enum's declaration order must match
 * those codes. A failure while querying the system service falls back to code 6 or the text
 * UNKNOWN.
 */
package app.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import java.util.Locale
import appcontext.AppContextHolder
import com.fenreto.feature.common.utils.NetworkUtil

object NetworkInfoProvider {
    val listeners = mutableSetOf<NetworkChangeListener>()
    var needsRegister: Boolean = true

    class NetworkChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (listeners.isNotEmpty()) {
                // The set is copied before iterating, so a listener may add or remove listeners
                // during its callback.
                listeners.toMutableList().forEach { it.onNetworkChanged() }
            }
        }
    }

    fun getNetworkType(): Int = try {
        val cm = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = cm!!.activeNetworkInfo
        when {
            network == null || !network.isConnected -> 1 // no network
            network.type == ConnectivityManager.TYPE_WIFI -> 2 // wifi
            network.type == ConnectivityManager.TYPE_MOBILE -> when (network.subtype) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> 3 // 2G
                TelephonyManager.NETWORK_TYPE_CDMA -> 3 // 2G
                TelephonyManager.NETWORK_TYPE_EDGE -> 3 // 2G
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_GPRS -> 3 // 2G
                TelephonyManager.NETWORK_TYPE_HSDPA -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_EHRPD -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_HSPA -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_IDEN -> 3 // 2G
                TelephonyManager.NETWORK_TYPE_LTE -> 5 // 4G
                TelephonyManager.NETWORK_TYPE_UMTS -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_HSUPA -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_HSPAP -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_EVDO_A -> 4 // 3G
                TelephonyManager.NETWORK_TYPE_EVDO_B -> 4 // 3G
                else ->
                    if (network.subtypeName?.lowercase(Locale.getDefault())?.contains("lte") == true) {
                        5 // 4G
                    } else {
                        6 // unknown
                    }
            }
            else -> 6 // unknown
        }
    } catch (ex: Throwable) {
        6 // unknown
    }

    fun getDnsAndIpInfo(): String = try {
        val cm = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val dnsSb = StringBuilder()
        val ipSb = StringBuilder()
        val networks = cm.allNetworks
        networks.forEach { net ->
            val prop = cm.getLinkProperties(net)
            val list = prop?.dnsServers
            list?.forEach { dnsSb.append(it?.hostAddress).append(",") }
            val addrs = prop?.linkAddresses
            addrs?.forEach { ipSb.append(it?.address).append(",") }
        }
        "dns:$dnsSb;ip:$ipSb"
    } catch (ignore: Throwable) {
        "UNKNOWN"
    }

    fun currentNetworkType(): NetworkUtil.NetworkType = NetworkUtil.NetworkType.values()[getNetworkType() - 1]

    fun currentNetwork(): NetworkUtil.NetworkType = currentNetworkType()

    fun currentDNS(): String = getDnsAndIpInfo()

    /**
     * Implementers added to listeners are told on every broadcast NetworkChangeReceiver receives.
     */
    interface NetworkChangeListener {
        fun onNetworkChanged()
    }
}
