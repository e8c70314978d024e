package support.faq

/**
 * name is only a constructor parameter and is not stored, unlike the documented fields.
 */
class ArticleCard(
    /** Identifier */
    val id: String,

    name: String,

    /** Main display title */
    val heading: String,

    /** Associated question list */
    val items: List<QuestionEntry>,

    /** Image URL */
    val imageUrl: String,

    /** Label text */
    val badge: String,

    /** Text on the action button */
    val actionLabel: String,

    /** Action button link */
    val actionUrl: String
)
