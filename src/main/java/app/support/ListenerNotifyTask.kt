/*
 * Wraps one listener call with fixed reseller info so it can be posted as a Runnable.
 */
package app.support

class ListenerNotifyTask(
    private val listener: (resellersInfo: SupportUtil.ResellersInfoForSupport) -> Unit,
    private val resellerInfo: SupportUtil.ResellersInfoForSupport
) : Runnable {
    override fun run() = listener.invoke(resellerInfo)
}
