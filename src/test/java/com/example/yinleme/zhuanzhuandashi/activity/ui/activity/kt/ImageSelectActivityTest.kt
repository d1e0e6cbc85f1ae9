/*
 * Checks the image picker in multi-select mode against four image rows inserted into MediaStore
 * with relative paths and descending modification times. After waiting for the scan to build the
 * adapter, one test switches the folder filter through the title's popup and checks the arrow
 * icon, the title text, the item count and which folder a picked image comes from. The other test
 * covers the two-image minimum, removing a pick from the selection strip, and the result intent
 * that returns the picked images as JSON.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageSelectActivityTest {
    /**
     * Three folders and one GIF; the GIF shares the Camera folder with c.jpg.
     */
    private val names = listOf("DCIM/Camera/c.jpg", "Pictures/Screenshots/s.png", "Download/o.jpg", "DCIM/Camera/g.gif")

    @Before
    fun register() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        names.forEachIndexed { i, n ->
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                // The relative path keeps the folder with a trailing slash, for example
                // "DCIM/Camera/".
                put(MediaStore.MediaColumns.RELATIVE_PATH, n.substringBeforeLast('/') + "/")
                put(MediaStore.MediaColumns.DISPLAY_NAME, n.substringAfterLast('/'))
                // Modification times 10, 9, 8 and 7 make insertion order newest first.
                put(MediaStore.MediaColumns.DATE_MODIFIED, 10 - i)
            })
        }
    }

    private fun open(): Pair<ImageSelectActivity, RecyclerView> {
        // Asks for multi-select with data returned to the caller.
        val intent = Intent().putExtra("isMultiSelect", true).putExtra("isBackData", true).putExtra("tag", "Splicing")
        val a = Robolectric.buildActivity(ImageSelectActivity::class.java, intent).setup().get()
        // A non-null adapter marks the end of the background scan.
        TestSupport.waitFor("scan") { a.imageAdapter != null }
        return a to a.findViewById(R.id.activity_image_select_rv)
    }

    /**
     * Taps the image view inside the cell at position i of the given list.
     */
    private fun pick(rv: RecyclerView, i: Int) = Picks.row(rv, i).findViewById<View>(R.id.item_image_select_list_image).performClick()

    // The folder match reads the whole path, which holds the test's name: keep "Camera"/"Screenshots" out of test names.
    @Test
    fun listsAndFiltersByFolder() {
        val (a, rv) = open()
        // Only three images are listed, newest first; the GIF in Camera is left out.
        assertEquals(listOf("Camera", "Screenshots", "Download"), a.allImages.map { File(it.path).parentFile!!.name })
        val title = a.findViewById<TextView>(R.id.activity_image_select_title)
        // "全部" expects "/Camera/" because c.jpg, the newest image, comes first in the full list.
        for ((label, want) in listOf("相册" to "/Camera/", "截图" to "/Screenshots/", "全部" to "/Camera/")) {
            title.performClick()
            // Opening the popup swaps the title's end drawable to the up arrow; picking an entry
            // closes the popup and restores the down arrow.
            assertSame(a.arrowUpDrawable, title.compoundDrawables[2])
            Picks.click(a.popupWindow!!.contentView.findViewById(R.id.view_paixu_rv), a.filterTypes.indexOf(label))
            assertFalse(a.popupWindow!!.isShowing)
            assertSame(a.arrowDownDrawable, title.compoundDrawables[2])
            assertEquals(label, title.text.toString())
            // The full list holds three images, and each single-folder filter holds one.
            assertEquals(if (label == "全部") 3 else 1, rv.adapter!!.itemCount)
            pick(rv, 0)
            assertTrue(a.selectedImages.last().path.contains(want))
        }
    }

    @Test
    fun multiSelectNeedsTwoAndReturnsBoth() {
        val (a, rv) = open()
        val ok = a.findViewById<View>(R.id.activity_image_select_small_image_ok)
        val strip = a.findViewById<View>(R.id.activity_image_select_small_image_layout)
        pick(rv, 0)
        assertEquals(View.VISIBLE, strip.visibility)
        // With only one image picked, confirming shows the toast and the screen stays open.
        ok.performClick()
        assertEquals("图片不能少于两张!", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        Picks.row(a.findViewById(R.id.activity_image_select_small_image_rv), 0).findViewById<View>(R.id.item_image_select_list2_del).performClick()
        // Deleting the only pick from the strip hides the strip.
        assertEquals(View.GONE, strip.visibility)
        pick(rv, 1)
        pick(rv, 2)
        ok.performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val data = Gson().fromJson(shadowOf(a).resultIntent.getStringExtra("data"), Array<ImageSelectBean>::class.java)
        // Picks of rows 1 and 2 come back in that order, matching the full list without its first
        // image.
        assertEquals(a.allImages.drop(1).map { it.path }, data.map { it.path })
    }
}
