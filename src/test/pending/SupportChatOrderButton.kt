// Held back from SupportChatTest: the chat's order button is reached from a web card an agent sends
// (WebItemDelegate's openOrder); in some runs of the class the chat's 5 s poll does not show the card
// within 45 s, cause not found yet. Not compiled. It needs in SupportChatTest: an "/order/list" reply
// {"code":0,"data":{"items":[{"id":1,"combined_key":"K1","total_price":150000}]}} in the dispatcher and the
// imports android.webkit.WebView, app.support.binder.WebItemDelegate, OrderSelectActivity, zendesk.support.Request.

    @Test
    fun theOrderButtonOfAnAgentsCardOpensANewTicketForThePickedOrder() {
        val (activity, ticketId) = openOtherTicket()
        // An agent's reply can carry a web card; its page asks for the order picker.
        val card = """{"msg_id":"web_1","msg_state":"success","msg_user":{"user_name":"","user_type":"faq_auto"},""" +
            """"msg_time":${System.currentTimeMillis()},"msg_type":"web_view","msg_flow":"","msg_manual":0,"msg_input_hint":"",""" +
            """"msg_web":{"web_url":"${server.url("/card")}","web_width":300,"web_height":200,"web_rate":0.8}}"""
        LocalSupportService.addAgentComment(ticketId, "Admin", "[faq_automat_reply][web]$card")
        var web: WebView? = null
        // The chat's 5 s poll picks the reply up; its ticket check may wait behind earlier tests' ID-token waits.
        pickers.idleUntil(45_000) { web = findWebView(activity.binding.supportSupportList); web != null }
        (shadowOf(web!!).getJavascriptInterface("ZalderoAndroid") as WebItemDelegate.JsBridge).openOrder()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SupportActivity.REQUEST_SELECT_ORDER, pick.requestCode)

        val picker = Robolectric.buildActivity(OrderSelectActivity::class.java, pick.intent).setup().get()
        val orders = picker.tabs[0].listFragment
        pickers.idleUntil { orders.adapter.items.size == 1 }
        layOut(orders.getRecyclerView())
        orders.getRecyclerView().getChildAt(0).performClick()
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()

        // The picked order gets a ticket of its own and the chat ends.
        assertTrue(activity.isFinishing)
        val newTicket = requests().single { it.id != ticketId }.id!!
        assertTrue(comments(newTicket).first().contains("\"ticket_object\":\"K1\""))
    }

    private fun requests(): List<Request> {
        var found: List<Request> = emptyList()
        LocalSupportService.getAllRequests(object : ZendeskCallback<List<Request>>() {
            override fun onSuccess(result: List<Request>) {
                found = result
            }

            override fun onError(error: ErrorResponse?) {}
        })
        idle()
        return found
    }

    private fun findWebView(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
        return null
    }
