/*
 * Works like the map-based counter updaters, but the count for the key is persisted through
 * StorageManager instead of kept in a map.
 */
package app.support

import app.support.database.StorageManager

class CounterUpdater(private val key: String) : (Boolean) -> Unit {
    override fun invoke(reset: Boolean) {
        if (reset) {
            StorageManager.getInstance().putLong(this.key, 1L)
        } else {
            // Reads the stored value and writes it back plus one, so it takes two storage calls
            // and is not a single atomic step.
            StorageManager.getInstance().putLong(this.key, StorageManager.getInstance().getLong(this.key) + 1)
        }
    }
}
