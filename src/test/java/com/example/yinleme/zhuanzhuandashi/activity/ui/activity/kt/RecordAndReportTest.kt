/*
 * Checks that two screens send their usage calls to TestSupport's ApiServer: UnZipListActivity
 * posts a record for the fileKey it is given, and a share by a VIP user in TbsWebviewActivity
 * posts a report. The server starts as a field initializer and stops in tearDown, so every test
 * gets its own instance. Both requests are asynchronous, so TestSupport.waitFor polls until the
 * server has seen one.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Environment
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordAndReportTest {
    /**
     * JUnit builds a new instance for each test, so each test starts and stops its own server.
     */
    private val server = TestSupport.startServer()
    private val dir = File(Environment.getExternalStorageDirectory(), "unzipped").apply { mkdirs() }

    @After
    fun tearDown() {
        App.isVip = "0"
        server.stop()
    }

    @Test
    fun unZipListUploadsTheRecordOfItsFileKey() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UnZipListActivity::class.java)
            .putExtra("path", dir.path).putExtra("handleType", "unzip").putExtra("isKey", true).putExtra("fileKey", "k42")
        Robolectric.buildActivity(UnZipListActivity::class.java, intent).setup()
        TestSupport.waitFor("record") { server.records().isNotEmpty() }
        // The record must carry exactly these two fields: the key from the intent and type "3" for
        // this unzip launch.
        assertEquals(mapOf("file_key" to "k42", "type" to "3"), server.records()[0])
    }

    @Test
    fun vipShareIsReported() {
        App.isVip = "1"
        val file = File(dir, "a.txt").apply { writeText("a") }
        val intent = Intent(RuntimeEnvironment.getApplication(), TbsWebviewActivity::class.java).putExtra("path", file.path)
            .putExtra("password", "").putExtra("title", "").putExtra("handleType", "fileread")
        val a = Robolectric.buildActivity(TbsWebviewActivity::class.java, intent).setup().get()
        a.findViewById<View>(R.id.activity_tbs_webview_fenxiang).performClick()
        TestSupport.waitFor("report") { server.reports().isNotEmpty() }
        // The report must carry exactly these fields and nothing else.
        assertEquals(mapOf("type" to "7", "source" to "app"), server.reports()[0])
    }
}
