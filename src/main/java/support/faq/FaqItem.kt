package support.faq

/**
 * Every field is non-null, so an item always carries one object of each card type, whatever its
 * type is.
 */
class FaqItem(
    val title: String,

    val subtitle: String,

    val type: ContentType,

    val content: String,

    val pinned: Boolean,

    val highlighted: Boolean,

    val showDivider: Boolean,

    val hidden: Boolean,

    val linkUrl: String,

    val section: Section,
    val tags: OrderSummary,
    val relatedSkus: SkuCard,
    val relatedItems: RecommendedQuestions,
    val badgeText: FaqGroup,

    val extra: ArticleCard,

    val sortOrder: Topic,
    val sourceId: Hint,
    val createdAt: Badge,

    val updatedAt: Reminder,

    val viewCount: Banner,
    val meta: RealPicProductCard,
) {
    /**
     * The RecommendedQuestions constant here is separate from the RecommendedQuestions class used
     * for relatedItems.
     */
    enum class ContentType {
        ImageContent, // image
        VideoContent, // video
        FileContent, // file
        WebViewContent, // HTML
        UsefulText, // tip
        OrderExpress, // order express info
        OrderStyleCard,// order card
        ProductStyleCard,// product card
        RealPicProductStyleCard, //product info
        RecommendedQuestions,// related issues
        CategoryDetail,
        NormalText, // default text
        End;
    }
}
