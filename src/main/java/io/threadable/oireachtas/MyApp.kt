package io.threadable.oireachtas

import android.app.Application

import chromecast.ChromecastManager

/**
 * Holds the app-wide ChromecastManager and starts device discovery when the application is created.
 */
class MyApp : Application() {
    lateinit var chromecastManager: ChromecastManager

    override fun onCreate() {
        super.onCreate()
        // One manager per process, created before any activity reads it.
        chromecastManager = ChromecastManager(this)
        chromecastManager.startDiscovery()
    }
}
