/*
 * Test helpers that start the API server on a system-chosen free port and point ApiClient at it,
 * clear FileProvider's per-authority root cache so fresh storage folders resolve, and poll a
 * condition while draining the main looper.
 */
package com.example.yinleme.zhuanzhuandashi

import androidx.core.content.FileProvider
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import server.ApiServer
import unnamed.ApiClient

/** Shared by the tests: the stand-in server on a free port, and waiting for Rx work that ends on the main looper. */
object TestSupport {
    fun startServer(): ApiServer = ApiServer.start(0).also { ApiClient.setBaseUrl(it.url() + "/"); resetFileProvider() }

    /** FileProvider caches its roots per authority, and each Robolectric test has new storage folders. */
    fun resetFileProvider() = FileProvider::class.java.getDeclaredField("sCache").let {
        it.isAccessible = true
        (it.get(null) as MutableMap<*, *>).clear()
    }

    fun waitFor(what: String, millis: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // One last drain before asserting, so work that finished right at the deadline still
        // counts.
        ShadowLooper.idleMainLooper()
        assertTrue("timed out waiting for $what", done())
    }
}
