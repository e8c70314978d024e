/*
 * Reads characters from an in-memory string through a 4096-char window, with peeks, matches and
 * token reads. Every read first calls fillBuffer. Once position passes refillAt, fillBuffer skips
 * the reader past the consumed chars and refills the window from there. It then adds the consumed
 * count to streamOffset and resets position to 0. Token reads scan only the current window and
 * return text through internString, which reuses a 128-slot cache so repeated short tokens share
 * one String instance. position() adds the two offsets to give the absolute index in the stream.
 */
package app.parse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Objects;

import org.jsoup.UncheckedIOException;
import org.jsoup.helper.Validate;

public final class TextScanner {
    /**
     * Tokens longer than this skip the cache in internString and always get a fresh String.
     */
    private static final int MAX_LEN = 12;
    /**
     * Slots are indexed by the hash masked with length-1, so the length must stay a power of two;
     * here it is 128.
     */
    public final String[] stringCache = new String[1 << 7];

    public final Reader reader;
    /**
     * Holds the current window; buffer[0] matches the reader's marked position.
     */
    public final char[] buffer;

    /** the absolute position where buffer[0] appears in the stream. */
    public int streamOffset;
    /**
     * Index in buffer of the next char to read; each refill resets it to 0.
     */
    public int position;
    /**
     * Count of valid chars from the last successful read; indexes at or past it hold stale or
     * empty data.
     */
    public int limit;

    /** Once {@code position} reaches this, the next read refills the buffer. */
    public int refillAt;

    public int bufferStart;

    /**
     * Wraps the string in a StringReader, whose mark and reset the refill logic depends on, then
     * loads the first window so reads see data at once.
     */
    public TextScanner(final String data) {
        final StringReader dataBuffer = new StringReader(Objects.requireNonNull(data));
        Validate.notNull(dataBuffer);

        if (!dataBuffer.markSupported()) {
            throw new IllegalArgumentException("Must be true"
            );
        }

        this.buffer = new char[4096];
        this.reader = dataBuffer;
        // With position and refillAt both 0, this first fill always proceeds.
        fillBuffer();
    }

    /**
     * Returns a String for data[beginIndex, beginIndex+length), reusing the cached instance in the
     * hashed slot when its chars match. Lengths above MAX_LEN skip the cache, and zero or negative
     * lengths give an empty string. Each slot holds one string, so a colliding token replaces the
     * one already there.
     */
    public static String internString(char[] data, String[] cache, int beginIndex, int length) {
        if (length > MAX_LEN) {
            return new String(data, beginIndex, length);
        } else if (length < 1) {
            return "";
        }
        int testVal = 0;
        // Same polynomial as String.hashCode; for example "ab" gives 31*97+98 = 3105.
        for (int searchIndex = beginIndex, counter = 0; counter < length; searchIndex++, counter++) {
            testVal = 31 * testVal + data[searchIndex];
        }
        // The mask keeps the index in 0..127 even when the hash overflowed to a negative value;
        // 3105 & 127 = 33.
        int keyVal = testVal & (cache.length - 1);
        String result = cache[keyVal];
        if (result == null) {
            result = new String(data, beginIndex, length);
            cache[keyVal] = result;
        } else if (length == result.length()) {
            int i = beginIndex;
            int j = 0;
            for (int n = length; n-- != 0; ) {
                if (data[i++] != result.charAt(j++)) {
                    result = new String(data, beginIndex, length);
                    cache[keyVal] = result;
                    break;
                }
            }
        } else {
            result = new String(data, beginIndex, length);
            cache[keyVal] = result;
        }
        return result;
    }

    public void advance() {
        position++;
    }

    /**
     * Refills only after position reaches refillAt. Mark and reset keep the reader at buffer[0],
     * so skipping position chars moves it to the next unread char. It then marks there, reads, and
     * resets back to that char for the next refill. Unread chars between position and limit are
     * read again into the new window.
     */
    public final void fillBuffer() {
        if (position < refillAt) {
            return; // no refill needed yet
        }
        try {
            reader.skip(position); //discard already read data

            reader.mark(buffer.length);
            final int byteCount = reader.read(buffer);
            // Going back to the mark lets the next skip count from the new buffer[0].
            reader.reset();
            // At the end of the stream nothing changes, so position stays at limit and reads
            // report the end.
            if (byteCount != -1) {
                limit = byteCount;
                // Adds up the consumed chars so position() stays absolute across refills.
                streamOffset += position;
                position = 0;
                bufferStart = 0;
                // With a full window, refilling at 3072 leaves at least 1024 chars ahead of
                // position after any fill, for matches and scans that do not refill midway. A
                // short read refills only once all its data is consumed.
                refillAt = byteCount > 3072 ? 3072 : byteCount;
            }
        } catch (final IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public char next() {
        fillBuffer();
        char result = isEndOfBuffer() ? (char) -1 : buffer[position];
        position++;
        return result;
    }

    /**
     * Reads a run of letters from position and stops at the window limit without refilling;
     * returns "" if the next char is not a letter.
     */
    public String readWord() {
        fillBuffer();
        final int start = position;
        while (position < limit) {
            char c = buffer[position];
            // ASCII letters are tested by range first, falling back to Character.isLetter.
            if ((c >= 65 && c <= 90) || (c >= 97 && c <= 122) || Character.isLetter(c)) {
                position++;
            } else {
                break;
            }
        }
        return internString(buffer, stringCache, start, position - start);
    }


    /**
     * Returns the text up to but not including separator and leaves position on the separator; if
     * the separator is not in the window, it returns the rest of the window.
     */
    public String readUntilChar(char separator) {
        fillBuffer();
        int lengthToSep = -1;
        for (int i = position; i < limit; i++) {
            if (separator == buffer[i]) {
                lengthToSep = i - position;
                break;
            }
        }
        final String nextVal;
        if (lengthToSep == -1) {
            nextVal = readRest();
        } else {
            nextVal = internString(buffer, stringCache, position, lengthToSep);
            position += lengthToSep;
        }
        return nextVal;
    }

    /**
     * Like readUntilChar but for several separators, each tested in turn; a separator at position
     * or an empty window yields "".
     */
    public String readUntilAny(char... separators) {
        fillBuffer();
        int start = position;
        search:
        while (position < limit) {
            for (char separator : separators) {
                if (buffer[position] == separator) {
                    break search;
                }
            }
            position++;
        }
        if (position > start) {
            return internString(buffer, stringCache, start, position - start);
        }
        return "";
    }


    /**
     * Separators must be sorted ascending, because Arrays.binarySearch gives undefined results on
     * unsorted arrays.
     */
    public String readUntilSorted(char... separators) {
        fillBuffer();
        int start = position;
        while (position < limit) {
            if (Arrays.binarySearch(separators, buffer[position]) >= 0) {
                break;
            }
            position++;
        }
        if (position > start) {
            return internString(buffer, stringCache, start, position - start);
        }
        return "";
    }

    /**
     * Returns only what remains in the current window, not the whole stream, and moves position to
     * limit.
     */
    public String readRest() {
        fillBuffer();
        String rest = internString(buffer, stringCache, position, limit - position);
        position = limit;
        return rest;
    }

    /**
     * Uses the same end marker as next, without consuming.
     */
    public char peek() {
        fillBuffer();
        return isEndOfBuffer() ? (char) -1 : buffer[position];
    }

    public boolean isAtEnd() {
        fillBuffer();
        return position >= limit;
    }

    public final boolean isEndOfBuffer() {
        return position >= limit;
    }

    /**
     * Matches text exactly at position and consumes it only on a full match; text longer than what
     * remains in the window fails.
     */
    public boolean consume(final String text) {
        fillBuffer();
        fillBuffer();
        final int length = text.length();
        boolean matches = length <= limit - position;
        for (int i = 0; matches && i < length; i++) {
            if (text.charAt(i) != buffer[position + i]) {
                matches = false;
            }
        }
        if (matches) {
            position += text.length();
            return true;
        }
        return false;
    }


    /**
     * Compares upper-case forms char by char, so "DIV" matches "div"; position moves only on a
     * match.
     */
    public boolean consumeIgnoreCase(final String text) {
        fillBuffer();
        final int textLength = text.length();
        boolean matches = textLength <= limit - position;

        for (int i = 0; matches && i < textLength; i++) {
            if (Character.toUpperCase(text.charAt(i)) != Character.toUpperCase(buffer[position + i])) {
                matches = false;
            }
        }

        if (matches) {
            position += text.length();
            return true;
        }
        return false;
    }

    /**
     * isAtEnd refills first, so buffer[position] is valid when it is read.
     */
    public boolean peekIs(char separator) {
        return !isAtEnd() && (buffer[position] == separator);
    }

    /**
     * isAtEnd has already refilled; the separators are checked in turn against the next char.
     */
    public boolean peekAnyOf(char... separators) {
        if (!isAtEnd()) {
            fillBuffer();
            final char nextChar = buffer[position];
            for (char separator : separators) {
                if (separator == nextChar) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean peekIsLetter() {
        if (isAtEnd()) {
            return false;
        }
        char c = buffer[position];
        return (c >= 65 && c <= 90 || c >= 97 && c <= 122 || Character.isLetter(c));
    }

    /**
     * Returns the offset from position to the first occurrence of substring in the window, or -1;
     * substring must be non-empty since charAt(0) is read. For example, with window "xxab" at
     * position 0 and "ab": the scan skips to index 2, end=3, last=4, buffer[3] matches 'b', end
     * reaches last, so the result is 2.
     */
    public int indexOfSequence(final CharSequence substring) {
        fillBuffer();
        final char firstChar = substring.charAt(0);
        for (int index = position; index < limit; index++) {
            // Jumps ahead to the next char equal to the first one.
            if (firstChar != buffer[index]) {
                do {
                    index++;
                } while (index < limit && firstChar != buffer[index]);
            }
            int end = index + 1;
            // last is index + length, one past where the match would end; it must not exceed
            // limit.
            int last = end + substring.length() - 1;
            if (index < limit && last <= limit) {
                int match = 1;
                while (end < last && substring.charAt(match) == buffer[end]) {
                    match++;
                    end++;
                }
                // end reaches last only when every remaining char matched.
                if (end == last) {
                    return index - position;
                }
            }
        }
        return -1;
    }

    /**
     * Chars dropped by earlier refills plus the index in the current window.
     */
    public int position() {
        return streamOffset + position;
    }

    /**
     * Only chars read since the last refill can be stepped back over, since a refill resets
     * position to 0.
     */
    public void back() {
        position--;
    }

    /**
     * Shows the unread rest of the current window.
     */
    @Override
    public String toString() {
        return new String(buffer, position, limit - position);
    }
}
