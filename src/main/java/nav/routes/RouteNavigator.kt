/*
 * Hands out ARouter Postcards for route paths from one shared object, next to three public mutable
 * string sets exposed as static Java fields.
 */
package nav.routes

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 路由导航器
 */
object RouteNavigator {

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
        return ARouter.getInstance().build(path)
    }
}
