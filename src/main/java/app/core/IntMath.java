/*
 * Returns (a + b) * baseMultplier + baseIncrement; overflow wraps silently.
 */
package app.core;

public final class IntMath {
    public static int internal$simplify(int a, int b, int baseMultplier, int baseIncrement) {
        return (a + b) * baseMultplier + baseIncrement;
    }
}
