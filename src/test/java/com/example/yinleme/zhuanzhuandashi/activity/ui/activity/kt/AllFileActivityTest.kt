/*
 * Robolectric tests of AllFileActivity: folder browsing with the type filter, name order and back
 * navigation, the password dialog for an encrypted PDF, the size limit, and merge mode, which
 * returns the pick as a result instead of starting a tool. Files come from Picks, and rows are
 * read after a forced layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AllFileActivityTest {
    private fun open(type: String, title: String, extra: Intent.() -> Unit = {}): Pair<AllFileActivity, RecyclerView> {
        val a = Robolectric.buildActivity(AllFileActivity::class.java, Intent().putExtra("type", type).putExtra("title", title).apply(extra)).setup().get()
        return a to a.findViewById(R.id.activity_all_file_rv)
    }

    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        Picks.row(rv, it).findViewById<TextView>(R.id.item_all_files_list_name).text.toString()
    }

    @Test
    fun browsesFoldersWithTypeFilterAndSort() {
        Picks.folder()
        val (a, rv) = open("pdftoimage", "PDF转图片")
        val path = a.findViewById<TextView>(R.id.activity_all_file_path)
        assertEquals(Picks.root.absolutePath, path.text.toString())
        Picks.click(rv, names(rv).indexOf("t"))
        // Only PDFs and the folder remain, and "C.PDF" sits after "b.pdf" regardless of case;
        // c.txt, e.doc and a.pdf.txt are not listed.
        assertEquals(listOf("a.pdf", "b.pdf", "C.PDF", "sub", "中文.pdf"), names(rv))
        // Row 3 is "sub"; entering it lists only d.pdf.
        Picks.click(rv, 3)
        assertEquals(listOf("d.pdf"), names(rv))
        // The back button and the first back press each go up one folder; the second back press,
        // at the root, finishes the screen.
        a.findViewById<View>(R.id.activity_all_file_back).performClick()
        assertEquals(File(Picks.root, "t").path, path.text.toString())
        a.onBackPressed()
        assertEquals(Picks.root.absolutePath, path.text.toString())
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun encryptedPdfPassesTypedPassword() {
        val f = Picks.pdf("enc.pdf", 2, "123")
        val (a, rv) = open("pdftoimage", "PDF转图片")
        Picks.click(rv, names(rv).indexOf("enc.pdf"))
        // Shown, then closed: the dialog opened again starts masked, and its eye's first tap shows.
        ShadowAlertDialog.getLatestAlertDialog().window!!.run { listOf(R.id.dialog_pwd_edit_image, R.id.dialog_pwd_edit_cancel).forEach { findViewById<View>(it).performClick() } }
        // A second tap opens the dialog again for Picks.unlock, whose eye check relies on the
        // field starting masked.
        Picks.click(rv, names(rv).indexOf("enc.pdf"))
        Picks.assertTool(Picks.unlock(a)!!, PdfToImageActivity::class.java, f, "pdftoimage", "PDF转图片")
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusesFileOver100M() {
        // A 101 MiB file, just over the limit that the tip names.
        Picks.big("big.pdf")
        val (a, rv) = open("pdftoimage", "PDF转图片")
        Picks.click(rv, names(rv).indexOf("big.pdf"))
        assertTrue(Picks.tip().contains("100M"))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun mergePickReturnsPathAndPassword() {
        val f = Picks.pdf("enc.pdf", 2, "123")
        val (a, rv) = open("pdfmerge", "PDF合并") { putExtra("isMerge", true) }
        Picks.click(rv, names(rv).indexOf("enc.pdf"))
        // In merge mode nothing is started; the pick comes back as the result.
        assertNull(Picks.unlock(a))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(listOf(f.path, "123"), listOf("path", "pwd").map { shadowOf(a).resultIntent.getStringExtra(it) })
        assertTrue(a.isFinishing)
    }
}
