package compress

import androidx.lifecycle.Lifecycle
import java.io.File
import stream.StreamSource

/**
 * A compress request for one source.
 */
open class SingleRequestBuild<T>(lifecycle: Lifecycle, val source: StreamSource<T>) :
    AbstractFileBuilder<T, File>(lifecycle)
