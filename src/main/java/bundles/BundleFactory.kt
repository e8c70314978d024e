/*
 * Builds one-entry Bundles; of() is an alias. bundleOf throws IllegalArgumentException for value
 * types a Bundle can't hold.
 */
package bundles

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * A Bundle holding one value, as the statistics and routing calls pass it.
 */
object BundleFactory {
    fun create(key: String, value: Any?): Bundle = bundleOf(key to value)

    fun of(key: String, value: Any?): Bundle = create(key, value)
}
