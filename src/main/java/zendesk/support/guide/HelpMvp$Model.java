/*
 * Model contract for help content, answered through callbacks: one call takes two id lists plus
 * labels and yields HelpItem entries, the other yields ArticleItem entries for one section.
 */
package zendesk.support.guide;

import java.util.List;

import com.zendesk.service.ZendeskCallback;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> firstIds, List<Long> secondIds, String[] labels, ZendeskCallback<List<HelpItem>> requestsCallback);

    void getArticlesForSection(SectionItem sectionItem, String[] labels, ZendeskCallback<List<ArticleItem>> requestsCallback);
}
