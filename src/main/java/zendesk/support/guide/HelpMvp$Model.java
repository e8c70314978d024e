package zendesk.support.guide;

import java.util.List;

import callback.RequestsCallback;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> firstIds, List<Long> secondIds, String[] labels, RequestsCallback<List<HelpItem>> requestsCallback);

    /**
     * Takes a single section instead of id lists; results arrive as ArticleItem, not HelpItem.
     */
    void getArticlesForSection(SectionItem sectionItem, String[] labels, RequestsCallback<List<ArticleItem>> requestsCallback);
}
