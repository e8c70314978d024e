package support.faq

class QuestionEntry(
    /** Question display text */
    val title: String,

    /** Whether the question is marked useful or useless */
    val type: Type,

    /** Answer content ID */
    val answer: String,

    /** Question label list */
    val tags: List<String>
) {
    /**
     * question validity status enum
     *
     * used for marking this question as useful or useless
     */
    enum class Type(val value: String) {
        /**
         * Names differ from values ("Useful" is "valid"), so convert by value, not by name or
         * valueOf.
         */
        Useful("valid"), // useful
        Useless("invalid") // useless
    }



}
