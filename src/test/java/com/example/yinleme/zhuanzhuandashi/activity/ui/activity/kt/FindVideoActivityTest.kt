/*
 * Drives the video-picking screen under Robolectric against an in-memory media provider. Each test
 * writes small files to external storage with chosen modification times and registers them as
 * video rows. It then opens the screen, either with the read permission granted up front or
 * granted after the screen asks for it, and waits until the outer list shows one group per day.
 * Taps on grid cells exercise the selection cap and the confirm button's count label; the cap is a
 * fixed nine or a member file limit fetched from the test server. Other tests check that covers
 * come from the metadata retriever's registered frame or fall back to a placeholder drawable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FindVideoActivityTest {
    /** The media store: rows inserted through the ContentResolver come back from its query. */
    class Media : ContentProvider() {
        /**
         * Filled only by insert. Query replays every row whatever the selection, arguments or sort
         * order, so any ordering the screen shows is its own.
         */
        private val rows = ArrayList<ContentValues>()
        override fun onCreate() = true
        /**
         * The projection builds the cursor's columns, and each stored row is mapped column by
         * column, giving null for keys that were never inserted. A query with no projection fails
         * because both steps need it.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { rows.forEach { v -> addRow(p!!.map { v.get(it) }) } }
        /**
         * Returns the table uri itself rather than a per-row uri, and a null value set fails at
         * the non-null assertion.
         */
        override fun insert(u: Uri, v: ContentValues?) = u.also { rows.add(v!!) }
        override fun getType(u: Uri): String? = null
        /**
         * Delete and update change nothing and report zero affected rows.
         */
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Registering under MediaStore.AUTHORITY routes both the test's inserts and the screen's
     * resolver queries to Media.
     */
    @Before fun media() { Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY) }

    /**
     * These App values are shared across the whole process, so they are cleared after each test to
     * keep limits and the token from leaking into the next one.
     */
    @After fun reset() { App.fileLimitNum = 0; App.fileMaxSize = 0; App.batchProcess = 0; App.getInstance().token = "" }

    /**
     * Writes a file whose content is its own name and backdates it to the given minute, parsed in
     * the default locale. It then inserts a row holding the file's path and display name. The
     * modification time decides which day group the file lands in.
     */
    private fun video(name: String, at: String) = File(Environment.getExternalStorageDirectory(), name).apply {
        writeText(name)
        setLastModified(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(at)!!.time)
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DATA, path); put(MediaStore.MediaColumns.DISPLAY_NAME, name) })
    }

    /**
     * Returns the outer list only after it has exactly as many child views as expected day groups,
     * so later lookups by index are stable.
     */
    private fun shown(a: FindVideoActivity, groups: Int) = a.findViewById<RecyclerView>(R.id.activity_find_video_rv).also { rv ->
        TestSupport.waitFor("day groups") { rv.childCount == groups }
    }

    /**
     * Granting the permission before building lets the screen load straight away, skipping the
     * request round trip the first test walks through.
     */
    private fun open(): FindVideoActivity {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(FindVideoActivity::class.java).setup().get()
    }

    /**
     * Looks up the inner grid of the day group at that child index.
     */
    private fun rows(rv: RecyclerView, group: Int) = rv.getChildAt(group).findViewById<RecyclerView>(R.id.item_video_title_rv)

    /**
     * The confirm button's text carries the selected count in parentheses, for example "确定(1)".
     */
    private fun count(a: FindVideoActivity) = a.findViewById<TextView>(R.id.activity_find_video_ok).text.toString()

    @Test
    fun launcherEntryGroupsByDayAndHandsTheCheckedOnForCompression() {
        // a.mp4 falls on 03-01, while b.mp4 and c.mp4 both fall on 03-03, so two groups are
        // expected: the newer day with two rows, then the older day with one.
        val old = video("a.mp4", "2024-03-01 12:00"); video("b.mp4", "2024-03-03 12:00"); video("c.mp4", "2024-03-03 11:00")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<ListView>(android.R.id.list)
        // Finds the launcher entry by its label rather than by a fixed position.
        val i = (0 until list.count).first { list.adapter.getItem(it) == "查找视频" }
        list.performItemClick(null, i, i.toLong())
        // Building from the intent the main screen started exercises the real launch path.
        val a = Robolectric.buildActivity(FindVideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The permission is not yet granted here, so the screen must have requested it; the next
        // two lines grant it and deliver a result of 0, which is PERMISSION_GRANTED.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(App.permissionRequestCode, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(0))
        val rv = shown(a, 2)
        assertEquals(listOf("2024-03-03", "2024-03-01"), (0..1).map { rv.getChildAt(it).findViewById<TextView>(R.id.item_video_title_text).text.toString() })
        assertEquals(listOf(2, 1), (0..1).map { rows(rv, it).childCount })
        // Group 1 is the 03-01 day, so tapping its only row selects a.mp4, which is why the data
        // extra holds exactly old.path.
        rows(rv, 1).getChildAt(0).performClick()
        assertEquals("确定(1)", count(a))
        a.findViewById<TextView>(R.id.activity_find_video_ok).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PiLiangActivity::class.java.name, next.component!!.className)
        assertEquals("视频压缩", next.getStringExtra("title"))
        // The data extra is a JSON array of FileInForBean, compared by path.
        assertEquals(listOf(old.path), Gson().fromJson(next.getStringExtra("data"), Array<FileInForBean>::class.java).map { it.path })
    }

    @Test
    fun tenthVideoIsRefusedWithTheMaxCountToast() {
        (0..9).forEach { video("v$it.mp4", "2024-03-01 1$it:00") }
        val a = open()
        val grid = rows(shown(a, 1), 0)
        (0..9).forEach { grid.getChildAt(it).performClick() }
        // The tenth tap is refused with the toast, and the count stays at nine.
        assertEquals("最多可以选择9份文件!", ShadowToast.getTextOfLatestToast())
        assertEquals("确定(9)", count(a))
    }

    @Test
    fun memberCapOfMinusOneRefreshesAndRefusesThenLimits() {
        val server = TestSupport.startServer()
        // The file limit is set before the screen opens.
        App.fileLimitNum = 1
        video("a.mp4", "2024-03-01 12:00"); video("b.mp4", "2024-03-01 11:00")
        val a = open()
        val grid = rows(shown(a, 1), 0)
        // The token and server user exist only after opening, so the screen started without member
        // information.
        App.getInstance().token = "t7"
        server.addUser("t7")
        grid.getChildAt(0).performClick()
        // The first tap is refused with the failure toast and selects nothing.
        assertEquals("获取会员信息失败,请重试!", ShadowToast.getTextOfLatestToast())
        assertEquals("确定(0)", count(a))
        // The cap later settles at 1, matching App.fileLimitNum; after that the first tap selects
        // and the second is refused.
        TestSupport.waitFor("member cap") { a.getMemberMaxCount() == 1 }
        grid.getChildAt(0).performClick()
        grid.getChildAt(1).performClick()
        assertEquals("确定(1)", count(a))
        // The refusal dialog reports the one file still allowed.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("还可处理1个文件"))
        server.stop()
    }

    @Test
    fun membersPackageCapsTheVideosWhenThisScreenOpensFirst() {
        val server = TestSupport.startServer()
        App.getInstance().token = "t8"
        // The token and a VIP user with a file limit of 2 are in place before opening, so the cap
        // comes from the server from the start.
        server.addUser("t8"); server.setVip("t8", true); server.setFileLimit("t8", 2)
        (0..2).forEach { video("m$it.mp4", "2024-03-01 1$it:00") }
        val a = open()
        TestSupport.waitFor("member cap") { a.getMemberMaxCount() == 2 }
        val grid = rows(shown(a, 1), 0)
        (0..2).forEach { grid.getChildAt(it).performClick() }
        // Of three taps only two are accepted.
        assertEquals("确定(2)", count(a))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("还可处理2个文件"))
        server.stop()
    }

    @Test
    fun coverIsTheRetrieversFrameElseNoVideo() {
        val withFrame = video("a.mp4", "2024-03-01 12:00"); video("b.mp4", "2024-03-01 11:00")
        // Only a.mp4 gets a frame: a 4×4 bitmap at time 1.
        ShadowMediaMetadataRetriever.addFrame(withFrame.path, 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val grid = rows(shown(open(), 1), 0)
        val covers = (0..1).map { grid.getChildAt(it).findViewById<ImageView>(R.id.item_find_video_list_im) }
        TestSupport.waitFor("covers") { covers.all { it.drawable != null } }
        assertEquals(4, (covers[0].drawable as BitmapDrawable).bitmap.width)
        // b.mp4 has no frame, so its cover is the no_video resource.
        assertEquals(R.drawable.no_video, shadowOf(covers[1].drawable).createdFromResId)
    }

    @Test
    fun aLateCoverLeavesTheRowItsViewWasReusedFor() {
        val a = video("a.mp4", "2024-03-01 12:00"); val b = video("b.mp4", "2024-03-01 11:00")
        ShadowMediaMetadataRetriever.addFrame(a.path, 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val screen = open()
        // One shared holder plays the role of a single image view that was reused for another row.
        val im = Ref.ObjectRef<ImageView?>().apply { element = ImageView(screen) }
        // This loader for a.mp4 is created first but run last.
        val late = VideoCoverLoader(VideoFileBean().apply { path = a.path }, im, screen)
        VideoCoverLoader(VideoFileBean().apply { path = b.path }, im, screen).run()
        late.run()
        // After both loaders run, the view still shows b.mp4's placeholder: the late frame for
        // a.mp4 must not overwrite it.
        assertEquals(R.drawable.no_video, shadowOf(im.element!!.drawable).createdFromResId)
    }
}
