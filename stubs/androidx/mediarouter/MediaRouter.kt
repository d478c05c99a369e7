// Stand-in for androidx MediaRouter; the system property cast.devices (id=Name,id=Name) lists the Chromecasts.
package androidx.mediarouter.media

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import java.util.WeakHashMap

internal const val CAST = "com.google.android.gms.cast.CATEGORY_CAST"

class MediaRouteSelector(internal val category: String)

class MediaRouter private constructor() {
    internal val castContext = CastContext()
    val routes = mutableListOf(RouteInfo("DEFAULT_ROUTE", "Phone", "LIVE_AUDIO"))

    fun addCallback(selector: MediaRouteSelector, callback: Callback, flags: Int) {
        if (flags and CALLBACK_FLAG_REQUEST_DISCOVERY == 0) return
        // Routes come from the cast.devices property here, not from a network scan as in androidx.
        for ((id, name) in System.getProperty("cast.devices", "").split(',').map { it.split('=', limit = 2) + "" }) {
            if (name.isNotEmpty() && routes.none { it.id == id }) routes += RouteInfo(id, name, CAST)
        }
    }

    /**
     * Empty here; androidx removes the callback and its discovery request.
     */
    fun removeCallback(callback: Callback) {}

    fun selectRoute(route: RouteInfo) {
        if (route.category == CAST) castContext.sessionManager.start(route)
    }

    open class Callback

    class RouteInfo(val id: String, val name: String, internal val category: String) {
        fun matchesSelector(selector: MediaRouteSelector) = selector.category == category
    }

    companion object {
        const val CALLBACK_FLAG_REQUEST_DISCOVERY = 4
        private val routers = WeakHashMap<Context, MediaRouter>()

        fun getInstance(context: Context) = routers.getOrPut(context.applicationContext) { MediaRouter() }
    }
}
