/*
 * Treats each source as a String file path and opens it for reading.
 */
package compress

import java.io.FileInputStream
import java.io.InputStream

internal object FileStreamOpener : (Any) -> InputStream {
    override fun invoke(path: Any): InputStream = FileInputStream(path as String)
}
