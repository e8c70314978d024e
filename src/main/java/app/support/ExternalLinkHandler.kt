/*
 * Routes a URL to the right screen and returns whether it was handled. YouTube hosts open the
 * native video route, hosts listed in the help config open the in-app web route (or the browser
 * when forced), and other http/https links open the external browser. Host checks are substring
 * matches against two lazily built sets.
 */
package app.support

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import appcontext.AppContextHolder
import app.help.HelpConfigLoader
import nav.routes.RouteNavigator

/**
 * 自动处理外部链接的处理类.
 *
 * 支持yotube跳转和H5页面跳转,其他链接默认选择外部浏览器打开.
 */
object ExternalLinkHandler {

    private val youtubeHosts by lazy {
        hashSetOf<String>().apply {
            add("youtube")
            add("youtu.be")
        }
    }
    internal val externalHosts by lazy {
        hashSetOf<String>().apply {
            // The config's own_host value is split on commas and loaded once, on first access;
            // entries are not trimmed.
            val list = HelpConfigLoader.buildHelpConfig().own_host.split(",")
            list.forEach { host ->
                add(host)
            }
        }
    }

    fun containsHost(hosts: Set<String>, host: String): Boolean {
        hosts.forEach { if (host.contains(it)) return true }
        return false
    }

    fun openInBrowser(url: String): Boolean {
        var isSuccess = true
        try {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
                // A new-task flag is needed because the app context, not an Activity, starts the
                // intent.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            AppContextHolder.getContext().startActivity(intent)
        } catch (e: Exception) {
            // Any exception, such as no app able to handle the URL, reports failure instead of
            // propagating.
            isSuccess = false
        }
        return isSuccess
    }

    /**
     * openUrl
     * @param url String
     * @return Boolean 是否成功拦截
     */
    fun openUrl(url: String): Boolean {
        var result = false
        try {
            var temp = url
            val href = Uri.parse(temp)
            // Without a scheme or host the URL is not intercepted.
            val scheme = href.scheme ?: return false
            val host = href.host ?: return false
            // Only the literal marker text is removed from the URL passed on; surrounding "?" or
            // "&" separators stay.
            if (temp.contains("zalderoForceOutside=true")) {
                temp = temp.replace("zalderoForceOutside=true", "")
            } else if (temp.contains("zalderoForceOutside=false")) {
                temp = temp.replace("zalderoForceOutside=false", "")
            }

        // 测试环境
        if (AppContextHolder.isTestEnvironment() && (containsHost(externalHosts, host)) && !containsHost(youtubeHosts, host)) {
            if (!host.startsWith("test.")) {
                // replace rewrites every occurrence of the host text in the URL, e.g. "a.com/x"
                // becomes "test.a.com/x".
                temp = temp.replace(host, "test.$host")
            }
        }
        // http/https 跳转
        if ("http" == scheme || "https" == scheme) {
                // youtube跳转逻辑
                if (containsHost(youtubeHosts, host)) {
                    result = openYoutubeVideo(temp)
                }
                // 内部链接直接走native跳转
                else if (containsHost(externalHosts, host)) {
                    // The flag is read from href, parsed before stripping, so it still applies
                    // after temp loses the marker.
                    val forceOutside = href.getBooleanQueryParameter("zalderoForceOutside", false)
                    if (forceOutside) {
                        result = openInBrowser(temp)
                    } else {
                        result = try {
                            RouteNavigator.buildPostcard("/web/normal").withString("web_url", temp)
                                .navigation()
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                }
                // 其他外部链接直接走浏览器
                else {
                    result = openInBrowser(temp)
                }
            }
        } catch (ignore: Throwable) {
        }
        return result
    }

    fun openYoutubeVideo(value: String): Boolean {
        // "https://youtu.be/Slz0e-VWM80"
        // "https://www.youtube.com/watch?v=Slz0e-VWM80"
        var result = false
        if (value.isEmpty()) return false
        val videoMaps = HashMap<String, String>(8)

        try {
            val uri = Uri.parse(value)
            // The "v" query parameter wins; otherwise the last path segment is used, so both
            // "watch?v=ID" and "youtu.be/ID" give ID.
            val yId = uri.getQueryParameter("v") ?: uri.lastPathSegment ?: ""
            videoMaps["youtubeId"] = yId
        } catch (ignore: Throwable) {
        }

        val youtubeId = videoMaps["youtubeId"]
        // An empty or missing id returns false without navigating.
        if (youtubeId != null && youtubeId.isNotEmpty()) {
            val postcard =
                RouteNavigator.buildPostcard("/youtube/youtube")
                    .withString("youtubeId", videoMaps["youtubeId"])
            if (!TextUtils.isEmpty(videoMaps["coverImage"])) {
                postcard.withString("coverImage", videoMaps["coverImage"])
            }
            if (!TextUtils.isEmpty(videoMaps["type"])) {
                postcard.withString("type", videoMaps["type"])
            }
            postcard.navigation()
            result = true
        }
        return result
    }
}
