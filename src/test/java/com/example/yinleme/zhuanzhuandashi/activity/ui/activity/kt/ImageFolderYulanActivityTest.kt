/*
 * Exercises the image-folder preview screen on a folder of three small files named p_1 to p_3,
 * opened with a "pdftoimage" handle type. One test lays out the grid, checks its two-digit
 * numbering, and confirms that a tap starts the viewer with the whole list, the tapped position
 * and the handle type. Saving and sharing require VIP: a non-member is sent to the purchase page,
 * while a member copies the folder into DCIM, has each copy scanned, and shares every image
 * through a chooser. The last test covers a single image shared with its own MIME type and a
 * folder with no files, where nothing starts.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageFolderYulanActivityTest {
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Built anew for each test instance; every file contains the text "png", which the share test
     * later reads back through the content uris.
     */
    private val dir = File(root, "pages").apply { mkdirs(); for (i in 1..3) File(this, "p_$i.png").writeText("png") }

    @After
    fun reset() {
        // VIP status is process-wide and is switched on by two tests, so it is set back to
        // non-member here.
        App.isVip = "0"
    }

    private fun open(): ImageFolderYulanActivity {
        // The file provider is reset before every build, because one test opens the screen twice.
        TestSupport.resetFileProvider()
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageFolderYulanActivity::class.java).putExtra("path", dir.path)
            .putExtra("handleType", "pdftoimage")
        return Robolectric.buildActivity(ImageFolderYulanActivity::class.java, intent).setup().get()
    }

    @Test
    fun gridIsNumberedAndATapOpensTheViewerAtThatImage() {
        val a = open()
        val rv = a.findViewById<RecyclerView>(R.id.activity_folderlist_rv)
        // Measuring and laying out by hand at 1000×4000 makes view holders exist for all three
        // positions, which findViewHolderForAdapterPosition needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 4000)
        val cells = (0 until 3).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        // Positions are shown one-based and zero-padded to two digits.
        assertEquals(listOf("01", "02", "03"), cells.map { it.findViewById<TextView>(R.id.item_folder_files_list_pos).text.toString() })
        cells[1].performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ImageYuLan2Activity::class.java.name, next.component!!.className)
        val list = Gson().fromJson(next.getStringExtra("data"), Array<FolderFileBean>::class.java).map { it.path }
        // The viewer receives the screen's whole file list in the same order, not just the tapped
        // file.
        assertEquals(a.getFileBeans().map { (it as FolderFileBean).path }, list)
        assertEquals(3, list.size)
        // Tapping the second cell passes position 1.
        assertEquals(1, next.getIntExtra("pos", -1))
        assertEquals("pdftoimage", next.getStringExtra("handleType"))
    }

    @Test
    fun savesTheFolderIntoDcimAndSharesEveryImageForVipOnly() {
        val a = open()
        a.findViewById<View>(R.id.activity_folderlist_save).performClick()
        // As a non-member, saving only opens the purchase page.
        assertEquals(OpenVipActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        App.isVip = "1"
        a.findViewById<View>(R.id.activity_folderlist_save).performClick()
        // As a member, all three files are copied into DCIM/pages under the same folder name.
        assertEquals(3, File(root, "DCIM/pages").list()!!.size)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(File(root, "DCIM/pages/p_2.png").path))
        a.findViewById<View>(R.id.activity_folderlist_fenxiang).performClick()
        // The started activity is a chooser whose EXTRA_INTENT carries the actual send intent.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(3, uris.size)
        // Every shared uri opens and yields the content written at setup.
        assertEquals(setOf("png"), uris.map { a.contentResolver.openInputStream(it)!!.reader().use { r -> r.readText() } }.toSet())
    }

    @Test
    fun aLoneImageIsSharedWithItsOwnTypeAndAFolderWithoutFilesSharesNothing() {
        App.isVip = "1"
        // The png extension is registered so the single-file share can derive its type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        File(dir, "p_2.png").delete(); File(dir, "p_3.png").delete()
        val a = open()
        a.findViewById<View>(R.id.activity_folderlist_fenxiang).performClick()
        // With one file left, the send carries that file's own MIME type.
        assertEquals("image/png", shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        File(dir, "p_1.png").delete(); File(dir, "sub").mkdir()
        val empty = open()
        empty.findViewById<View>(R.id.activity_folderlist_fenxiang).performClick()
        // A folder holding only a subdirectory has no files to share, so no activity starts.
        assertNull(shadowOf(empty).nextStartedActivity)
    }
}
