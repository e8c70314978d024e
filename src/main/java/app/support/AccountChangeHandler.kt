/*
 * Handles an account change given an ID token and a data string, and ignores a blank token. When
 * the stored user key differs from the current user's key, it stores the new key, clears the
 * request data cache, writes a JSON string built from that cache to prefs, and sets the new flag
 * to true. In every non-blank case it then schedules a requests fetch and a user fetch on the main
 * handler.
 */
package app.support

import app.solraren.getMainHandler
import prefs.NotificationPrefs
import com.fenreto.feature.zendesk.sharedpref.RequestDataCustomSharePre
import com.fenreto.feature.zendesk.sharedpref.ZendeskIsNewSharePre
import com.fenreto.feature.zendesk.sharedpref.ZendeskIsNewUserSharePre
import com.fenreto.lib.account.AccountManager
import org.json.JSONArray
import org.json.JSONObject

object AccountChangeHandler : Function2<String, String, Unit>{
    override fun invoke(idToken: String, data: String) {
        if(idToken.isBlank()){
            return
        }

        val lastUserId = NotificationPrefs.get<String>(ZendeskIsNewUserSharePre::class.java)
        // The key joins the user id and the provider id, so the same user id under another
        // provider counts as a different user.
        val currentUid= AccountManager.currentUser().userId + AccountManager.currentUser().providerId
        if (lastUserId != currentUid){
            NotificationPrefs.put(ZendeskIsNewUserSharePre::class.java,currentUid)
            ZendeskSupportManager.requestDataCache.clear()
            val cacheValues = ZendeskSupportManager.requestDataCache.values
            var jsonArray = ""
            runCatching {
                val array =JSONArray()
                for (cacheJson in cacheValues){
                    runCatching {
                        JSONObject().apply {
                            put("id",cacheJson.query)
                            put("read_comment_count",cacheJson.page)
                            put("total_comment_count",cacheJson.size)
                        }
                    }.onSuccess {
                        array.put(it)
                    }
                }
                jsonArray =  array.toString()
            }
            NotificationPrefs.put(RequestDataCustomSharePre::class.java,jsonArray)
            NotificationPrefs.put(ZendeskIsNewSharePre::class.java,true)
        }

        // These posts run whether or not the user changed, and the user fetch is posted ten
        // seconds after the requests fetch.
        getMainHandler().postDelayed(FetchRequestsRunnable(), 10000L)
        getMainHandler().postDelayed(FetchUserRunnable(), 20000L)
    }
}
