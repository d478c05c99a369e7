/*
 * Robolectric tests that drive MainActivity through run(), which turns a text line into a call on
 * the cast method channel, a key press or a cache call, and renders the outcome as text. check()
 * treats each line as a transcript entry, so expected replies are written literally after " -> ".
 * start() lists two Chromecasts for MediaRouter's discovery, tv1 named Den and tv2 named Hall,
 * before building the activity.
 */
package io.threadable.oireachtas

import android.view.KeyEvent
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import galvivan.cache.GalviVanCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    /**
     * Throws unless a session is current and has media loaded, so it is read only after a
     * successful cast line.
     */
    private val media get() = CastContext.getSharedInstance(activity).sessionManager.currentCastSession!!.remoteMediaClient.mediaInfo!!
    private val cast = "chromeCastToDevice?deviceId=tv2&url=u1&title=One -> success null"
    private val missing = "error INVALID_ARGUMENTS Missing or invalid arguments"

    /**
     * Each line is cut at its first " -> ". The left part goes to run, and the whole line must
     * equal that part plus " -> " plus the reply. For example, "isCasting -> success false" passes
     * only when run answers "success false".
     */
    private fun check(vararg lines: String) = lines.forEach { assertEquals(it, it.substringBefore(" -> ") + " -> " + run(activity, it.substringBefore(" -> "))) }

    @Before
    fun start() {
        System.setProperty("cast.devices", "tv1=Den,tv2=Hall")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun listsCastDevicesFound() = check("startDiscovery -> success null", "getAvailableChromecastDevices -> success [{id=tv1, name=Den}, {id=tv2, name=Hall}]")

    @Test
    fun castsToChosenDevice() {
        check("chromeCastToDevice?deviceId=tv2&url=u1 -> $missing", "isCasting -> success false", cast)
        check("getCurrentConnectedChromeDevice -> success Hall", "isCasting -> success true", "isActive -> success true")
        assertEquals("One", media.metadata!!.getString(MediaMetadata.KEY_TITLE))
    }

    @Test
    fun castMediaReplacesMedia() {
        // castMedia replies only after run idles the main looper, hence the later: prefix; a call
        // without a title is still rejected.
        check(cast, "castMedia?url=u2 -> later: $missing", "castMedia?url=u2&title=Two -> later: success null")
        assertEquals("u2", media.contentId)
    }

    @Test
    fun playsPausesAndStops() = check(
        cast, "pause -> success null", "isPlaying -> success false", "play -> success null", "isPlaying -> success true",
        "stopCasting -> success null", "isActive -> success false", "getCurrentConnectedChromeDevice -> success null"
    )

    @Test
    fun volumeStaysInBoundsAndKeysSetItWhileCasting() {
        check("key KEYCODE_VOLUME_DOWN -> consumed false, volume null", cast, "increaseVolume -> success null")
        check("key KEYCODE_VOLUME_UP -> consumed true, volume 1.0")
        // The expected 0.05 after one volume-up fits volume steps of 0.05 from 1.0: twenty
        // decreases reach 0.0, and the twenty-first must leave it there.
        repeat(21) { run(activity, "decreaseVolume") }
        check("key KEYCODE_VOLUME_UP -> consumed true, volume 0.05")
    }

    @Test
    fun unknownMethodIsNotImplemented() = check("rewind -> not implemented")

    @Test
    fun keepsOneCacheUntilReleased() {
        // Clears any cache kept from an earlier test so the sameness checks start with none held.
        GalviVanCache.release()
        val cache = GalviVanCache.getCache(activity, 1000)
        // A second call with another size gets the same instance, so the size only counts when no
        // cache is held.
        assertSame(cache, GalviVanCache.getCache(activity, 5))
        assertTrue(File(activity.cacheDir, "galviVanCache").isDirectory)
        GalviVanCache.release()
        assertNotSame(cache, GalviVanCache.getCache(activity, 1000))
        GalviVanCache.release()
    }
}

/** The start: plays the Dart side with the lines of the file -Dcalls names. */
@RunWith(RobolectricTestRunner::class)
class CastExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        File(System.getProperty("calls")).forEachLine { println(it.substringBefore('?') + " -> " + run(activity, it)) }
    }
}

/**
 * Line forms: "key NAME" dispatches a key-down for the KeyEvent constant NAME and reports whether
 * it was consumed plus the current session volume. "getCache N" and "release" call GalviVanCache
 * directly. Anything else is method?k=v&k=v, sent to the handler registered under
 * threadable.oireachtas/cast.
 */
internal fun run(activity: MainActivity, line: String): String {
    val rest = line.substringAfter(' ')
    // Appending ? makes a line without a query split into its method and an empty query. For
    // example, "isCasting?" gives isCasting and "", which then maps "" to "".
    val (method, query) = "$line?".split('?')
    val arguments = query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
    var reply = "no reply"
    when {
        line.startsWith("key ") -> {
            val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent::class.java.getField(rest).getInt(null))
            reply = "consumed ${activity.dispatchKeyEvent(key)}, volume " +
                CastContext.getSharedInstance(activity).sessionManager.currentCastSession?.volume
        }
        line.startsWith("getCache ") -> reply = "${activity.cacheDir}/galviVanCache, instance " +
            System.identityHashCode(GalviVanCache.getCache(activity, rest.toLong()))
        line == "release" -> reply = "released".also { GalviVanCache.release() }
        else -> activity.flutterEngine.dartExecutor.binaryMessenger.handlers["threadable.oireachtas/cast"]!!.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "not implemented" }
        })
    }
    // A handler that has not answered leaves reply unset. Idling the main looper for 4 seconds of
    // its clock runs queued work, and whatever reply stands then is marked later:.
    if (reply == "no reply") reply = ShadowLooper.idleMainLooper(4, SECONDS).let { "later: $reply" }
    return reply
}
