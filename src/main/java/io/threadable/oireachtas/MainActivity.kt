/*
 * Hosts the Flutter UI and answers calls on the threadable.oireachtas/cast method channel by
 * forwarding them to the application's shared ChromecastManager. While casting, hardware volume
 * keys change the cast session's volume instead of the phone's. Discovery starts one second after
 * onCreate, stops in onPause and starts again in onResume. The chromecastManager field is set in
 * onCreate, which must run before any key event or channel call touches it.
 */
package io.threadable.oireachtas

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import chromecast.ChromecastManager

import com.google.android.gms.cast.framework.CastContext

import io.flutter.embedding.android.i_2
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity: i_2() {
    private lateinit var chromecastManager: ChromecastManager

    private lateinit var audioManager: AudioManager

    private val channelName = "threadable.oireachtas/cast"

    /**
     * Steps the current cast session's volume down by 0.05 and clamps at 0.0, so 0.03 becomes
     * max(-0.02, 0.0) = 0.0. Without an active session nothing changes.
     */
    private fun lowerVolume() {
        val castContext = CastContext.getSharedInstance(this)
        val sessionManager = castContext.sessionManager
        val castSession = sessionManager.currentCastSession

        if (castSession != null) {
            val vol = castSession.volume

            castSession.setVolume(Math.max(vol - 0.05, 0.0))
        }
    }

    /**
     * Mirror of lowerVolume with a ceiling of 1.0, so 0.98 becomes min(1.03, 1.0) = 1.0.
     */
    private fun raiseVolume() {
        val castContext = CastContext.getSharedInstance(this)
        val sessionManager = castContext.sessionManager
        val castSession = sessionManager.currentCastSession

        if (castSession != null) {
            val vol = castSession.volume

            castSession.setVolume(Math.min(vol + 0.05, 1.0))
        }
    }

    //Override method to handle key down when chromecast connected
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only key-down presses are intercepted. Key-up events, other keys and volume presses
        // while not casting go to super, so normal device handling applies.
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (chromecastManager.isCasting()) {
                        lowerVolume() // Lower volume on your player
                        return true // Consume the event if you handled it
                    }
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (chromecastManager.isCasting()) {
                        raiseVolume()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Each branch answers the Dart caller exactly once: with a value, with null for actions,
        // with an error, or with notImplemented for unknown method names.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).setMethodCallHandler { call, result ->
            when (call.method) {
                "getCurrentConnectedChromeDevice" -> result.success(chromecastManager.getCurrentConnectedChromeDevice())
                "getAvailableChromecastDevices" -> result.success(chromecastManager.getAvailableChromecastDevices())
                "startDiscovery" -> {
                    chromecastManager.startDiscovery()
                    result.success(null)
                }
                "isCasting" -> result.success(chromecastManager.isCasting())
                "isActive" -> result.success(chromecastManager.isActive())
                "increaseVolume" -> {
                    raiseVolume()
                    result.success(null)
                }
                "decreaseVolume" -> {
                    lowerVolume()
                    result.success(null)
                }
                "isPlaying" -> result.success(chromecastManager.isPlaying())
                "play" -> {
                    chromecastManager.play()
                    result.success(null)
                }
                "pause" -> {
                    chromecastManager.pause()
                    result.success(null)
                }
                "stopCasting" -> {
                    chromecastManager.stopCasting()
                    result.success(null)
                }
                "chromeCastToDevice" -> {
                    val deviceId = call.argument<String>("deviceId")
                    val url = call.argument<String>("url")
                    val title = call.argument<String>("title")
                    // All three arguments must be present. If any is missing, no cast is attempted
                    // and the caller gets INVALID_ARGUMENTS.
                    if (deviceId != null && url != null && title != null) {
                        chromecastManager.chromeCastToDevice(deviceId, url, title)
                        result.success(null)
                    } else {
                        result.error(
                            "INVALID_ARGUMENTS",
                            "Missing or invalid arguments",
                            null
                        )
                    }
                }
                "castMedia" -> {
                    // This runs in a coroutine on the main thread so the delay below suspends
                    // without blocking the UI. The Dart result therefore arrives about 3.5 s after
                    // the call.
                    MainScope().launch {
                        val url = call.argument<String>("url")
                        val title = call.argument<String>("title")
                        if (url != null && title != null) {
                            // The safe-call chain skips C when there is no current session or no
                            // remote media client, and the flow still goes on to castMedia.
                            chromecastManager.getSessionManager()
                            .currentCastSession
                            ?.remoteMediaClient
                            ?.C()

                            // Waits 3500 ms between calling C on the remote media client and
                            // starting the new media.
                            delay(3500)
                            chromecastManager.castMedia(url, title)
                            result.success(null)
                        } else {
                            result.error(
                                "INVALID_ARGUMENTS",
                                "Missing or invalid arguments",
                                null
                            )
                        }
                    }
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast fails with ClassCastException unless the running Application is MyApp, whose
        // instance owns the manager.
        chromecastManager = (getApplication() as MyApp).chromecastManager

        fun startDiscoveryDelayed() {
            chromecastManager.startDiscovery()
        }

        // Runs one second later on the main looper. onResume and MyApp.onCreate also call
        // startDiscovery, so it is invoked more than once around startup.
        Handler(Looper.getMainLooper()).postDelayed({
            startDiscoveryDelayed()
        }, 1000)
    }
    
    override fun onPause() {
        // Discovery is stopped before super.onPause and restarted after super.onResume, so it runs
        // only while the activity is in the foreground.
        chromecastManager.stopDiscovery()
        super.onPause()

    }

    override fun onResume() {

        super.onResume()
        chromecastManager.startDiscovery()

    }
}
