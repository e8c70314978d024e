/*
 * Zero-argument callback that reloads the request list for the activity's presenter without
 * showing loading, with refresh left at its default of true.
 */
package com.fenreto.feature.support.request_list

import kotlin.jvm.internal.Lambda

class RequestListRefresher(val activity: RequestListActivityCustom) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        RequestListPresenter.loadRequests(activity.presenter as RequestListPresenter, withLoading = false)
    }
}
