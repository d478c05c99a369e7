// Stand-in for ExoPlayer's SimpleCache (s_2) and LeastRecentlyUsedCacheEvictor (q_2), minified; no job writes to the cache.
package x3

import a2.c_2
import java.io.File

class q_2(maxBytes: Long)

class s_2(cacheDir: File, evictor: q_2, databaseProvider: c_2) {
    private val dir = cacheDir.absoluteFile

    init {
        synchronized(held) { check(held.add(dir)) { "Another SimpleCache instance uses the folder: $dir" } }
        dir.mkdirs()
    }

    fun A() = synchronized(held) { held.remove(dir) }

    companion object {
        private val held = HashSet<File>()
    }
}
