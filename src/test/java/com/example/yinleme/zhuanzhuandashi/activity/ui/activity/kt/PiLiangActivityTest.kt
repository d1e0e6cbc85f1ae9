/*
 * Drives PiLiangActivity under Robolectric against TestSupport's ApiServer, with RxJava's io
 * scheduler replaced by a TestScheduler so that every network step waits until a test releases it.
 * start writes the input files to external storage and passes them as a Gson list of FileInForBean
 * rows in the "data" extra. runUntil then alternates io actions with main-looper idling until a
 * condition holds. tap lays the RecyclerView out at a fixed size and clicks a row's button the way
 * a user would. The tests check row statuses, output sizes, the server's download records, view
 * reuse in the adapter, and how the VIP flag gates preview and share.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.pdf.PdfWriter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import unnamed.ApiClient
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PiLiangActivityTest {
    /**
     * The handler installed in setUp returns this one instance, so work the screen queues on the
     * io scheduler stays pending until runUntil calls triggerActions.
     */
    private val io = TestScheduler()
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        // Installed before any activity is built, so each Schedulers.io() the screen requests
        // resolves to io.
        RxJavaPlugins.setIoSchedulerHandler { io }
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        // Restores the default schedulers so later tests do not stay bound to this TestScheduler;
        // App.isVip is static and some tests set it to "1".
        RxJavaPlugins.reset()
        App.isVip = "0"
    }

    /**
     * A fixed seed of 1 gives the same pixels on every run, and random pixels encode poorly, so
     * the file is large enough for compression to shrink it; the default side of 200 gives 40,000
     * pixels.
     */
    private fun noise(format: String, side: Int = 200) = ByteArrayOutputStream().also { out ->
        val img = BufferedImage(side, side, BufferedImage.TYPE_INT_RGB)
        val r = Random(1)
        for (x in 0 until side) for (y in 0 until side) img.setRGB(x, y, r.nextInt())
        ImageIO.write(img, format, out)
    }.toByteArray()

    private fun file(name: String, bytes: ByteArray = noise("png")) =
        File(Environment.getExternalStorageDirectory(), name).apply { writeBytes(bytes) }

    /**
     * Each file becomes a FileInForBean holding its path, name and byte length; setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private fun start(type: String, title: String, vararg files: File) = Robolectric.buildActivity(PiLiangActivity::class.java,
        Intent().putExtra("type", type).putExtra("title", title).putExtra("data",
            Gson().toJson(files.map { FileInForBean().apply { path = it.path; name = it.name; size = it.length() } }))
    ).setup().get()

    /** Runs the queued network calls and the main-thread steps after them, one at a time, until [done]. */
    private fun runUntil(done: () -> Boolean) {
        // Stops after 40 rounds. Checking before and after the io step means a condition met
        // mid-round returns before the main looper runs further steps, which lets tests observe
        // intermediate statuses.
        repeat(40) {
            if (done()) return
            io.triggerActions()
            if (done()) return
            ShadowLooper.idleMainLooper()
        }
        // Reached only when 40 rounds pass without the condition holding, so the test fails
        // instead of looping forever.
        assertTrue(done())
    }

    /** Scrolls a short list down to [item]'s row and taps its view as a user would: it must be shown. */
    private fun tap(a: PiLiangActivity, item: FileInForBean, id: Int = R.id.item_piliang_list_caozuo) {
        val rv = a.findViewById<RecyclerView>(R.id.activity_pi_liang_rv)
        // A 480x240 viewport holds only some rows, so the scrolling below is what brings later
        // rows into view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 240)
        val pos = a.getFileList().indexOf(item)
        // Scrolls 60 px at a time, up to 50 times (3000 px), and stops scrolling once the row has
        // a holder.
        repeat(50) { if (rv.findViewHolderForAdapterPosition(pos) == null) rv.scrollBy(0, 60) }
        val v = rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id)
        // Fails if the button exists but is hidden for this row's state, which a direct click
        // would not catch.
        assertTrue(v.isShown)
        v.performClick()
    }

    @Test
    fun compressesTwoImagesAndRecordsTheDownloads() {
        val a = start("imagecompress", "图片压缩", file("a.png"), file("b.jpg", noise("jpg")))
        // Waits for the download records as well as the statuses, because the records can arrive
        // after both rows reach status 2.
        runUntil { a.getFileList().all { it.status == 2 } && server.downRecords().size == 2 }
        // Each result must be non-empty and strictly smaller than its source file.
        a.getFileList().forEach { assertTrue(it.newSize in 1 until it.size) }
        // The server must hold exactly these two entries, one per compressed file.
        assertEquals(mapOf("1" to "1", "2" to "1"), server.downRecords())
    }

    @Test
    fun aRowViewReusedFromACompressedItemShowsTheDeleteButtonAgain() {
        val a = start("imagecompress", "图片压缩", file("a.png"), file("b.png"))
        runUntil { a.getFileList()[0].status == 2 }
        val adapter = a.getListAdapter()!!
        // Binds one holder to row 0 (already at status 2) and then to row 1, so the asserts check
        // that binding resets the visibility left by the earlier row.
        val h = adapter.createViewHolder(a.findViewById(R.id.activity_pi_liang_rv), 0)
        adapter.bindViewHolder(h, 0)
        adapter.bindViewHolder(h, 1)
        assertEquals(View.VISIBLE, h.itemView.findViewById<View>(R.id.item_piliang_list_caozuo).visibility)
        assertEquals(View.GONE, h.itemView.findViewById<View>(R.id.item_piliang_list_ok_layout).visibility)
    }

    @Test
    fun failedRowRetriesAndServiceErrorsFailIt() {
        // The bytes are not a video, so processing fails and the row reaches status -1.
        val a = start("videocompress", "视频压缩", file("v.mp4", "not a video".toByteArray()))
        val v = a.getFileList()[0]
        runUntil { v.status == -1 }
        // Tapping the caozuo button on a row at -1 puts it back to 0.
        tap(a, v)
        assertEquals(0, v.status)
        // Points ApiClient at a local port where the test expects nothing to answer, so the
        // retried request fails.
        ApiClient.setBaseUrl("http://127.0.0.1:1/")
        // Advancing the main looper by a second lets the delayed retry start, which moves the row
        // to 5.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(5, v.status)
        runUntil { v.status == -1 }
        assertEquals("服务异常!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removingAWaitingRowAndCancellingTheRunningOneStartTheNext() {
        // A VIP user with a token; tearDown resets isVip but not the token.
        App.getInstance().token = "member"
        App.isVip = "1"
        val a = start("imagecompress", "图片压缩", *Array(6) { file("$it.png", noise("png", 64)) })
        // toList copies the list, so rows keeps all six items while the activity's list shrinks.
        val rows = a.getFileList().toList()
        runUntil { rows[2].status == 2 }
        // When row 2 has reached 2, row 3 is already at 5 and the rows after it have not started.
        assertEquals(5, rows[3].status)
        // Tapping a waiting row removes it at once, with no looper step.
        tap(a, rows[4])
        assertEquals(rows - rows[4], a.getFileList())
        runUntil { rows[3].status == 3 }
        assertEquals(0, rows[5].status)
        // Tapping the running row removes it only after the one-second wait, and the next waiting
        // row, rows[5], then moves to 5.
        tap(a, rows[3])
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(rows - rows[3] - rows[4], a.getFileList())
        assertEquals(5, rows[5].status)
        runUntil { rows[5].status == 2 }
        assertEquals("1", server.downRecords()["3"]) // the cancel leaves the previous file's record alone
    }

    @Test
    fun pdfResultsPreviewAndShareAsFoldersAfterThePurchasePage() {
        val pdf = File(Environment.getExternalStorageDirectory(), "p.pdf")
        // A one-page PDF built with iText that holds a single noise image for the screen to
        // extract.
        Document().apply { PdfWriter.getInstance(this, pdf.outputStream()); open(); add(Image.getInstance(noise("png"))); close() }
        val a = start("pdfgetimage", "PDF图片获取", pdf)
        val row = a.getFileList()[0]
        runUntil { row.status == 2 }
        tap(a, row, R.id.item_piliang_list_yulan)
        val preview = shadowOf(a).nextStartedActivity
        assertEquals(ImageFolderYulanActivity::class.java.name, preview.component!!.className)
        // The preview folder must already contain the extracted image files.
        assertTrue(File(preview.getStringExtra("path")!!).listFiles()!!.isNotEmpty())
        tap(a, row, R.id.item_piliang_list_fenxiang)
        val vip = shadowOf(a).nextStartedActivityForResult
        // For a non-VIP user, share starts the purchase screen for result with request code 30021
        // instead of sharing.
        assertEquals(30021, vip.requestCode)
        assertEquals("pdfgetimage", vip.intent.getStringExtra("handleType"))
        App.isVip = "1"
        // isVip is set before the result is delivered, and the result code is 0, so the second
        // share depends on the activity reading the VIP flag again rather than on the result code.
        shadowOf(a).receiveResult(vip.intent, 0, null)
        tap(a, row, R.id.item_piliang_list_fenxiang)
        assertEquals(View.GONE, a.findViewById<View>(R.id.item_piliang_list_fenxiang_vip).visibility)
        // The share is wrapped in a chooser, and the SEND_MULTIPLE intent sits in its
        // EXTRA_INTENT.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
    }

    @Test
    fun guestBatchStopsAtTheFreeUsesWithThePurchasePageAndKeepsThePageCap() {
        // usedCount is static and starts at 0 so the guest allowance is full.
        App.usedCount = 0
        // One more PDF than guestFreeTimes, each with two pages more than freePageLimit; with
        // guestFreeTimes = N there are N + 1 rows.
        val pdfs = Array(App.guestFreeTimes + 1) { Picks.pdf("b/$it.pdf", App.freePageLimit + 2) }
        val a = start("pdftoimage", "PDF转图片", *pdfs)
        runUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(OpenVipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The first N rows reach 2 and the last stays at 0 because the purchase screen stops the
        // batch.
        assertEquals(List(App.guestFreeTimes) { 2 } + 0, a.getFileList().map { it.status })
        // Each output folder under App.rootDir holds exactly freePageLimit entries, so the two
        // extra pages per file are dropped.
        assertEquals(List(App.guestFreeTimes) { App.freePageLimit }, File(App.rootDir).listFiles()!!.map { it.list()!!.size })
        assertEquals(App.guestFreeTimes, a.prefs.getInt("youkecishu", 0))
    }
}
