package app.reflect.construct;

import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

/** Internal utility storage. */
public final class JsonElements {
    
    /**
     * Reads a {@link JsonElement} instance from the passed reader.
     *
     * @param reader the reader
     * @return the read element or {@link JsonNull} if there is nothing to read
     * @throws JsonIOException a low level IO {@link JsonIOException} is thrown
     * @throws JsonParseException if the JSON document is invalid
     */
    public static JsonElement readJsonElement(JsonReader reader) {
        // Stays true until peek succeeds, so the EOF handler can tell a document with no input
        // from one that ends partway through a value.
        boolean isEmpty = true;
        try {
            // Peeking reads the first token; an EOFException thrown here means the input held
            // nothing at all.
            reader.peek();
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            // An empty document reads as JsonNull; running out of input after the first token is an error
            if (!isEmpty) {
                throw new JsonParseException(e);
            }
            return JsonNull.INSTANCE;
        } catch (MalformedJsonException e) {
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            // A number token that cannot be converted counts as invalid JSON, like malformed
            // syntax, not as an I/O failure.
            throw new JsonParseException(e);
        }
    }
    
    /**
     * Writer that forwards to an Appendable; flush and close do nothing, so the target's lifetime
     * stays with the caller.
     */
    public static final class AppendableWriter extends Writer {
        public final CharSequenceBuffer buffer = new CharSequenceBuffer();
        public final Appendable target;
        
        public AppendableWriter(Appendable target) {
            this.target = target;
        }
        
        @Override public void write(char[] cbuf, int off, int len) throws IOException {
            // The one buffer is shared by every call, so each write points it at the current array
            // before appending.
            buffer.chars = cbuf;
            // Append takes an end index, not a length: off 2 with len 3 appends chars 2 to 4.
            target.append(buffer, off, off + len);
        }
        
        @Override public void flush() {}
        @Override public void close() {}
        
        @Override public void write(int i) throws IOException {
            target.append((char) i);
        }
        
        /**
         * A mutable CharSequence pointing at a single char[].
         */
        public static class CharSequenceBuffer implements CharSequence {
            public char[] chars;

            @Override public int length() {
                return chars.length;
            }

            @Override public char charAt(int i) {
                return chars[i];
            }

            @Override public CharSequence subSequence(int start, int end) {
                // Copies the range into a new String, so the result stays valid after chars is
                // repointed.
                return new String(chars, start, end - start);
            }
        }
    }
}
