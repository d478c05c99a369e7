/*
 * Keeps one process-wide s_2 instance, built lazily from a galviVanCache directory under the app
 * cache dir. Only the first creating call's maxCacheSize is used until release calls A and clears
 * the field, so the next getCache builds a fresh instance.
 */
package galvivan.cache

import android.content.Context
import android.util.Log

import java.io.File

import a2.c_2

import x3.q_2
import x3.s_2

internal object GalviVanCache {
    @Volatile
    private var cache: s_2? = null

    fun getCache(context: Context, maxCacheSize: Long): s_2? {
        if (cache == null) {
            synchronized(GalviVanCache::class.java) {
                // Checked again under the lock so that two threads passing the first null test
                // still create only one instance.
                if (cache == null) {
                    cache = s_2(
                        File(context.cacheDir, "galviVanCache"),
                        q_2(maxCacheSize),
                        c_2(context)
                    )
                }
            }
        }
        return cache
    }

    @JvmStatic
    fun release() {
        try {
            if (cache != null) {
                cache!!.A()
                cache = null
            }
        } catch (exception: Exception) {
            Log.e("GalviVanCache", exception.toString())
        }
    }
}
