// Stand-in for the Cast SDK's RemoteMediaClient.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo

class RemoteMediaClient(private val show: () -> Unit) {
    var mediaInfo: MediaInfo? = null
        private set
    var isPlaying = false
        private set

    /**
     * Applies at once here; the SDK's load is an asynchronous request.
     */
    fun load(media: MediaInfo) = set(media, true)
    fun play() = set(mediaInfo, mediaInfo != null)
    fun pause() = set(mediaInfo, false)
    fun C() = set(null, false)
    fun hasMediaSession() = mediaInfo != null

    private fun set(media: MediaInfo?, playing: Boolean) {
        mediaInfo = media
        isPlaying = playing
        show()
    }
}
