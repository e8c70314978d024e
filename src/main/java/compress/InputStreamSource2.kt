/*
 * Turns an opener function and a source value into a stream source whose key is that value.
 */
package compress

import java.io.InputStream
import stream.BaseStreamSource

internal class InputStreamSource2(
        private val opener: (Any) -> InputStream,
        private val source: Any
) : BaseStreamSource<Any>() {

    override fun openStream(): InputStream = opener(source)

    override fun key(): Any = source
}
