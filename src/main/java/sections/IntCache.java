/*
 * SparseIntArray.get(key) returns 0 for a position never stored.
 */
package sections;

import android.util.SparseIntArray;

/** Position-keyed int values an adapter keeps until its sections change. */
public class IntCache {
    public final SparseIntArray a = new SparseIntArray();
}
