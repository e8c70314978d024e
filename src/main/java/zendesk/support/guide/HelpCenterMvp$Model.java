package zendesk.support.guide;

import java.util.List;

import callback.RequestsCallback;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {
    /**
     * Void return: search results reach the caller through the callback, not as a value.
     */
    void search(List<Long> firstIds, List<Long> secondIds, String query, String[] labels, RequestsCallback<List<SearchArticle>> requestsCallback);

    void getSettings(RequestsCallback<HelpCenterSettings> requestsCallback);
}
