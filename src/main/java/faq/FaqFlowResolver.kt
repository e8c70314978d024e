package faq

class FaqFlowResolver {

    /** Orders flow nodes by ascending [FaqFlowNode.sortOrder]. */
    val nodeComparator: Comparator<FaqFlowNode> =
        Comparator { first, second -> compareValues(first.sortOrder, second.sortOrder) }

    companion object {
        /**
         * One shared instance, created on first access; Kotlin's default lazy is synchronized.
         */
        val instance: FaqFlowResolver by lazy { FaqFlowResolver() }
    }
}
