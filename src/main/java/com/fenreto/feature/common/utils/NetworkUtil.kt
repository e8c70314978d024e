/*
 * Only holds the connection-type enum, with no state or methods.
 */
package com.fenreto.feature.common.utils

object NetworkUtil {
    /**
     * The kinds of connection, in the order of NetworkInfoProvider.getNetworkType's codes 1 to 6.
     */
    enum class NetworkType { NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, UNKNOWN }
}
