/*
 * Invoking it runs the request's compress on that request's own source.
 */
package compress

internal class GetRequestTask(private val request: SingleRequestBuild<Any>) {

    suspend operator fun invoke() = request.compress(request.source)
}
