/*
 * Keeps a running count per key in the shared ManualCustomerService.consecutiveEvents map, and is
 * passed where a (Boolean) -> Unit callback is expected.
 */
package app.support

import com.fenreto.feature.support.util.ManualCustomerService

class TagCounterUpdater(private val key: String) : (Boolean) -> Unit {
    override fun invoke(reset: Boolean) {
        // A reset stores 1. Otherwise an existing count goes up by one (2 becomes 3), and a
        // missing key starts at 1.
        if (reset) {
            ManualCustomerService.consecutiveEvents.put(this.key, 1L)
        } else {
            if (ManualCustomerService.consecutiveEvents.containsKey(this.key)) {
                val value: Long = ManualCustomerService.consecutiveEvents.get(this.key)!! + 1
                ManualCustomerService.consecutiveEvents.put(this.key, value)
            } else {
                ManualCustomerService.consecutiveEvents.put(this.key, 1L)
            }
        }
    }
}
