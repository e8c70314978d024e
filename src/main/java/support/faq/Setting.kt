package support.faq

/**
 * FAQ mode configuration class
 *
 * Holds the FAQ display mode and a keyword set.
 */
class Setting(
    key: String,

    /** FAQ mode */
    val mode: Mode,

    /** Keyword set */
    val keywords: Set<String>
) {
    /**
     * FAQ mode enum class
     *
     * - [Default]: default mode
     * - [EveryTime]: shown every time
     */
    enum class Mode(val value: String) {
        /**
         * Values are lowercase and differ from names ("EveryTime" is "everytime"), so match on
         * value. keywords is a Set, so duplicates collapse.
         */
        EveryTime("everytime"), // shown every time
        Default("default") // default mode
    }

}
