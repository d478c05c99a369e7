// Stand-in for the Cast SDK's framework: sessions on the Chromecasts that MediaRouter selects.
package com.google.android.gms.cast.framework

import android.content.Context
import androidx.mediarouter.media.CAST
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CastContext internal constructor() {
    val sessionManager = SessionManager()
    val mergedSelector = MediaRouteSelector(CAST)

    companion object {
        fun getSharedInstance(context: Context) = MediaRouter.getInstance(context).castContext
    }
}

/**
 * Only onSessionStarted here; the Cast SDK's listener also has starting, ending, ended, resuming
 * and failure callbacks.
 */
interface SessionManagerListener<T> {
    fun onSessionStarted(session: T, sessionId: String)
}

class SessionManager {
    var currentCastSession: CastSession? = null
        private set
    private val listeners = mutableListOf<SessionManagerListener<CastSession>>()

    /**
     * sessionClass is ignored here; the SDK reports only sessions of that class to the listener.
     */
    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        listeners += listener
    }

    fun endCurrentSession(stopCasting: Boolean) {
        if (stopCasting) currentCastSession?.remoteMediaClient?.C()
        currentCastSession = null
    }

    internal fun start(route: MediaRouter.RouteInfo) {
        val session = CastSession(CastDevice(route.name))
        currentCastSession = session
        listeners.forEach { it.onSessionStarted(session, route.id) }
    }
}

class CastSession(val castDevice: CastDevice) {
    private var level = 1.0
    val volume get() = level
    val remoteMediaClient = RemoteMediaClient(::show)

    fun setVolume(volume: Double) {
        level = volume
        show()
    }

    private fun show() {
        val media = remoteMediaClient.mediaInfo
        println("${castDevice.friendlyName}: ${media?.contentId} ${media?.metadata?.getString(MediaMetadata.KEY_TITLE)} playing=${remoteMediaClient.isPlaying} volume=$level")
    }
}
