/*
 * Appends an int and a separator to the builder, then returns the builder's full text.
 */
package app.core;

public final class TextBuilder {

    public static String appendParts(final StringBuilder stringBuilder, final int record, final String newLine) {
        stringBuilder.append(record);
        stringBuilder.append(newLine);
        return stringBuilder.toString();
    }
}
