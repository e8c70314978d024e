// Held back from SupportChatTest: in full `mvn test` runs the switch to a person for a product ticket
// sometimes never shows the input bar (it passes alone and in some full runs); state left by earlier
// tests in the same JVM is suspected. Not compiled; goes back into SupportChatTest once that is found.

    @Test
    fun theProductButtonOfAPersonsChatSendsThePickedProductsCard() {
        relatedProducts = true
        val (activity, ticketId) = openTicket("P1", "product")
        switchToPerson(activity, "product", "P1")
        // The input bar's other-product button opens the product picker for a result.
        activity.findViewById<View>(AppR.id.support_input_other_product).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SupportActivity.REQUEST_SELECT_PRODUCT, pick.requestCode)

        val picker = Robolectric.buildActivity(ProductSelectActivity::class.java, pick.intent).setup().get()
        val cart = picker.products[0].fragment
        pickers.idleUntil { cart.adapter.items.size == 1 }
        layOut(cart.getRecyclerView())
        cart.getRecyclerView().getChildAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()

        // The picked product's card is shown and sent to the ticket.
        assertTrue(activity.adapter.items.any { it.product?.productId == "C1" })
        assertTrue(comments(ticketId).last().contains("\"product_id\":\"C1\""))
    }

