package com.fenreto.feature.support.request_list

import appcontext.AppContextHolder
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import java.util.UUID
import mvp.MvpModel
import mvp.MvpView
import requests.RequestListCallback
import app.support.requests.RequestListContract
import app.support.requests.RequestListHelper
import app.support.requests.RequestListLoadCallback
import app.statistics.StatisticsReporter
import app.support.ZendeskSupportManager
import tracking.track
import zendesk.support.RequestStatus
import zendesk.support.Support

class RequestListPresenter : PresenterAdapter<MvpView, MvpModel>() {
    init {
        AppContextHolder.context()
    }

    override fun createModel(): MvpModel {
        return RequestListHelper()
    }

    companion object {

        @JvmStatic
        fun loadRequests(requestListPresenter: RequestListPresenter, refresh: Boolean = true, withLoading: Boolean? = true) {
            val view = requestListPresenter.view as RequestListContract?
            if (view != null && view.isReady && withLoading != false) {
                (requestListPresenter.view as RequestListContract?)?.showLoading()
            }
            if (withLoading != false) {
                (requestListPresenter.view as RequestListContract?)?.hideLoading()
            }
            // The JWT identity is set up before the provider is used, so the request below runs
            // under that identity.
            ZendeskSupportManager.setupJwtIdentity(false)
            val requestListHelper = requestListPresenter.model as RequestListHelper?
            if (requestListHelper != null) {
                val loadCallback = RequestListCallback(requestListPresenter, withLoading)
                val uuid = UUID.randomUUID().toString()
                // Each call stores a fresh key, so only the latest call's key matches activeKey;
                // the same key goes to the load callback.
                RequestListHelper.activeKey = uuid
                // Only New, Open, Hold, Pending and Solved requests are fetched, given as one
                // comma-joined status string.
                track("about", "start", StatisticsReporter, "load_request_list")

                //get request list
                Support.INSTANCE.provider()?.requestProvider()?.getRequests(
                    RequestStatus.New.name + "," + RequestStatus.Open.name + "," + RequestStatus.Hold.name + "," + RequestStatus.Pending.name + "," + RequestStatus.Solved.name,
                    RequestListLoadCallback(uuid, refresh, requestListHelper, loadCallback)
                )
            }
        }

    }
}
