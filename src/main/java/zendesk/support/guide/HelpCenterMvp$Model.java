/*
 * Model contract with two calls, an article search by query and labels and a settings fetch, each
 * delivering its result through a ZendeskCallback.
 */
package zendesk.support.guide;

import java.util.List;

import com.zendesk.service.ZendeskCallback;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {
    void search(List<Long> firstIds, List<Long> secondIds, String query, String[] labels, ZendeskCallback<List<SearchArticle>> requestsCallback);

    void getSettings(ZendeskCallback<HelpCenterSettings> requestsCallback);
}
