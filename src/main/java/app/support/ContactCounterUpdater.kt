/*
 * Keeps a running count per key in the shared ManualCustomerService.cumulativeEvents map, and is
 * passed wherever a (Boolean) -> Unit callback is expected.
 */
package app.support

import com.fenreto.feature.support.util.ManualCustomerService

class ContactCounterUpdater(private val key: String) : (Boolean) -> Unit {
    override fun invoke(reset: Boolean) {
        // A reset stores 1 no matter what was there. Otherwise an existing count goes up by one (4
        // becomes 5), and a missing key starts at 1.
        if (reset) {
            ManualCustomerService.cumulativeEvents.put(this.key, 1L)
        } else {
            if (ManualCustomerService.cumulativeEvents.containsKey(this.key)) {
                val value: Long = ManualCustomerService.cumulativeEvents.get(this.key)!! + 1
                ManualCustomerService.cumulativeEvents.put(this.key, value)
            } else {
                ManualCustomerService.cumulativeEvents.put(this.key, 1L)
            }
        }
    }
}
