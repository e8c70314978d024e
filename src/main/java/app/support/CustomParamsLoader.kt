/*
 * Refreshes the custom event counts for one key and bumps the counter for value through the
 * throttle callback. It then saves the map back and returns whatever checkShowManualButton decides
 * for key. The load, then update, then save order matters because all three steps work on the
 * shared ManualCustomerService.customEvents field.
 */
package app.support

import com.fenreto.feature.support.util.ManualCustomerService

class CustomParamsLoader(private val key: String, private val value: String, private val ttl: Long?) {
    suspend fun load(): Any? {
        // This must come first, because the callback below edits whichever map is currently held
        // in customEvents.
        ManualCustomerService.customEvents = ManualCustomerService.getCustomEvents(this.key)
        // A null ttl is passed on as -1. The callback either resets the count for value to 1 or
        // adds one to it, so 2 becomes 3.
        ManualCustomerService.throttleByTime(this.key, this.value, ttl ?: -1L) { reset ->
            if (reset) {
                ManualCustomerService.customEvents.put(this.value, 1L)
            } else {
                if (ManualCustomerService.customEvents.containsKey(this.value)) {
                    val value: Long = ManualCustomerService.customEvents.get(this.value)!! + 1
                    ManualCustomerService.customEvents.put(this.value, value)
                } else {
                    ManualCustomerService.customEvents.put(this.value, 1L)
                }
            }
        }
        // The edited map is written back before checkShowManualButton is asked for the result for
        // key.
        ManualCustomerService.saveEventMap(this.key, "custom_embedded_key", ManualCustomerService.customEvents)
        return ManualCustomerService.checkShowManualButton(this.key)
    }
}
