/*
 * Appends a throwable's string form plus a divider, returning the builder's whole text.
 */
package account.auth;

public final class ThrowableFormatter {

    public static String appendThrowable(StringBuilder builder, Throwable e, char divider) {
        builder.append(e);
        builder.append(divider);
        return builder.toString();
    }
}
