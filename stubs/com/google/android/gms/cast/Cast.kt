// Stand-in for the Cast SDK's media and devices.
package com.google.android.gms.cast

class CastDevice(val friendlyName: String)

class MediaInfo(val contentId: String, val metadata: MediaMetadata?) {
    class Builder(private val contentId: String) {
        private var metadata: MediaMetadata? = null
        fun setMetadata(metadata: MediaMetadata) = apply { this.metadata = metadata }
        fun build() = MediaInfo(contentId, metadata)
    }
}

class MediaMetadata {
    private val strings = HashMap<String, String>()
    /**
     * No key check here; the Cast SDK throws for keys that do not hold strings.
     */
    fun putString(key: String, value: String) = strings.put(key, value)
    fun getString(key: String) = strings[key]

    companion object {
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
    }
}
