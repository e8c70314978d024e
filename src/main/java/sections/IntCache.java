package sections;

import android.util.SparseIntArray;

/**
 * A position-keyed int cache; cleared whenever the sections change.
 */
public class IntCache {
    public final SparseIntArray a = new SparseIntArray();
}
