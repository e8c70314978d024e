/*
 * Appends source then args to target and returns the builder's whole contents.
 */
package app.core;

public final class StringAppender {
    public static String internal$simplify(StringBuilder target, String source, String args) {
        target.append(source);
        target.append(args);
        return target.toString();
    }
}
