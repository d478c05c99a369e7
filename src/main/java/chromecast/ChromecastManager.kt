/*
 * Finds Cast devices through MediaRouter and plays a titled URL on one of them. chromeCastToDevice
 * keeps the media in pendingMedia and selects the route. The listener registered in init loads
 * that media when the session starts, then clears it. Every other call reads the current cast
 * session when it is called, so with no session it does nothing or answers false or null.
 */
package chromecast

import android.content.Context

import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

class ChromecastManager(private val context: Context) {
    private val router = MediaRouter.getInstance(context)

    /**
     * Has no overrides; it exists so addCallback can carry the discovery flag and removeCallback
     * gets the same object back to remove.
     */
    private val callback = object : MediaRouter.Callback() {}

    // Loaded once the session on the device chosen by chromeCastToDevice starts.
    private var pendingMedia: MediaInfo? = null

    init {
        getSessionManager().addSessionManagerListener(object : SessionManagerListener<CastSession> {
            override fun onSessionStarted(session: CastSession, sessionId: String) {
                pendingMedia?.let { session.remoteMediaClient?.load(it) }
                pendingMedia = null
            }
        }, CastSession::class.java)
    }

    private fun selector() = CastContext.getSharedInstance(context).mergedSelector

    private fun client() = getSessionManager().currentCastSession?.remoteMediaClient

    private fun media(url: String, title: String) = MediaInfo.Builder(url)
        .setMetadata(MediaMetadata().apply { putString(MediaMetadata.KEY_TITLE, title) })
        .build()

    fun getSessionManager() = CastContext.getSharedInstance(context).sessionManager

    fun startDiscovery() = router.addCallback(selector(), callback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)

    fun stopDiscovery() = router.removeCallback(callback)

    fun getAvailableChromecastDevices() = router.routes
        .filter { it.matchesSelector(selector()) }
        .map { mapOf("id" to it.id, "name" to it.name) }

    fun getCurrentConnectedChromeDevice() = getSessionManager().currentCastSession?.castDevice?.friendlyName

    fun isCasting() = getSessionManager().currentCastSession != null

    /**
     * Comparing with true makes a missing session or client read as false rather than null;
     * isPlaying does the same.
     */
    fun isActive() = client()?.hasMediaSession() == true

    fun isPlaying() = client()?.isPlaying == true

    fun play() {
        client()?.play()
    }

    fun pause() {
        client()?.pause()
    }

    fun stopCasting() = getSessionManager().endCurrentSession(true)

    fun chromeCastToDevice(deviceId: String, url: String, title: String) {
        pendingMedia = media(url, title)
        // If no route has deviceId, nothing is selected and pendingMedia stays set until whatever
        // session starts next.
        router.routes.find { it.id == deviceId }?.let { router.selectRoute(it) }
    }

    fun castMedia(url: String, title: String) {
        // With no current session this does nothing, and unlike chromeCastToDevice it keeps
        // nothing for later.
        client()?.load(media(url, title))
    }
}
