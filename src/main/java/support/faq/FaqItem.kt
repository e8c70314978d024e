package support.faq

/**
 * One FAQ step. Besides its fixed fields it carries at most one card, the one its type shows; the
 * other cards stay null.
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

    val orderExpressCard: Section? = null,
    val orderSummary: OrderSummary? = null,
    val preferProductCard: SkuCard? = null,
    val recommendedQuestions: RecommendedQuestions? = null,
    val categoryDetail: FaqGroup? = null,

    val articleCard: ArticleCard? = null,

    val usefulText: Topic? = null,
    val image: Hint? = null,
    val video: Badge? = null,

    val file: Reminder? = null,

    val banner: Banner? = null,
    val realPicProductCard: RealPicProductCard? = null,
) {
    /**
     * The RecommendedQuestions constant here is separate from the RecommendedQuestions class used
     * for recommendedQuestions.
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
