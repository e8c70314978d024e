package nav.routes

import com.alibaba.android.arouter.facade.Postcard
import router.RouterHolder

/**
 * 路由导航器
 */
object RouteNavigator {

    /**
     * Process-wide sets that start empty; nothing in this object adds to them.
     */
    @JvmField
    val pathSet = HashSet<String>()

    @JvmField
    val groupSet = HashSet<String>()

    @JvmField
    val hostSet = HashSet<String>()

    /**
     * 构建Postcard
     */
    @JvmStatic
    fun buildPostcard(path: String): Postcard {
        return RouterHolder.router.build(path)
    }
}
