/*
 * Robolectric tests of FileListActivity, the flat file list behind each launcher tool, together
 * with the Picks helpers that AllFileActivityTest shares. Picks writes real files under the
 * storage root (iText PDFs, optionally encrypted, small text files and a sparse oversized file),
 * forces a layout so rows can be read and tapped, and drives the password dialog. The tests cover
 * listing and sort order, password and size checks, multi-select limits, split and merge rules,
 * and routing from the launcher.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.itextpdf.text.Document
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfWriter
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

/** Files on storage and the steps both pickers share. */
object Picks {
    /**
     * A getter, not a stored value: Robolectric gives every test new storage folders, so the root
     * is looked up on each use.
     */
    val root: File get() = Environment.getExternalStorageDirectory()

    fun pdf(path: String, pages: Int = 1, pwd: String? = null) = File(root, path).also { f ->
        f.parentFile!!.mkdirs()
        val d = Document()
        val w = PdfWriter.getInstance(d, FileOutputStream(f))
        // The user password is pwd, the separate owner password is fixed, and 128-bit standard
        // encryption is used; without pwd the PDF is plain.
        if (pwd != null) w.setEncryption(pwd.toByteArray(), "owner".toByteArray(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128)
        // Each page gets one paragraph, so pages = 2 asks for a two-page document.
        d.open(); repeat(pages) { d.add(Paragraph("p$it")); d.newPage() }; d.close()
    }

    /**
     * Each file's text is its own relative path, so every file is non-empty.
     */
    fun file(path: String) = File(root, path).also { it.parentFile!!.mkdirs(); it.writeText(path) }

    /** The folder both screens list: matching files, a subfolder with one, and files of another type (one named after a PDF). */
    fun folder() {
        listOf("t/b.pdf", "t/中文.pdf", "t/a.pdf", "t/C.PDF", "t/sub/d.pdf", "t/c.txt", "t/e.doc", "t/a.pdf.txt").forEach(::file)
    }

    /**
     * 101 shl 20 is 105,906,176 bytes, or 101 MiB, just over the 100M limit; setLength extends the
     * file without writing data.
     */
    fun big(path: String) = RandomAccessFile(File(root, path).also { it.parentFile!!.mkdirs() }, "rw").use { it.setLength(101L shl 20) }

    fun row(rv: RecyclerView, i: Int): View {
        // A fixed 480×3000 pass lays out enough rows for the small lists here; a row outside that
        // area has no view holder, and the !! below then fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 3000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Idles the main looper so work the tap posted has run before the test checks.
     */
    fun click(rv: RecyclerView, i: Int) { row(rv, i).performClick(); ShadowLooper.idleMainLooper() }

    fun tip(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /** In the open password dialog: a wrong password shows the hint, the eye shows the text, "123" goes on. */
    fun unlock(a: Activity): Intent? {
        val w = ShadowAlertDialog.getLatestAlertDialog().window!!
        val edit = w.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        edit.setText("bad")
        w.findViewById<View>(R.id.dialog_pwd_edit_ok).performClick()
        // A wrong password keeps the dialog open with its hint shown and starts nothing.
        assertEquals(View.VISIBLE, w.findViewById<View>(R.id.dialog_pwd_edit_hint).visibility)
        assertNull(shadowOf(a).nextStartedActivity)
        w.findViewById<View>(R.id.dialog_pwd_edit_image).performClick()
        assertTrue(edit.transformationMethod is HideReturnsTransformationMethod)
        edit.setText("123")
        w.findViewById<View>(R.id.dialog_pwd_edit_ok).performClick()
        return shadowOf(a).nextStartedActivity
    }

    /** Taps the launcher entry [title] and waits for the file list it opens. */
    fun launch(title: String): Pair<FileListActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<ListView>(android.R.id.list)
        // Finds the launcher row by its adapter item, which is the title string.
        val i = (0 until list.count).first { list.adapter.getItem(it) == title }
        list.performItemClick(null, i, i.toLong())
        // The captured intent is replayed into a new FileListActivity, as the system would start
        // it.
        val a = Robolectric.buildActivity(FileListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Waits until the hint is gone, the sign this suite uses that the list has loaded.
        TestSupport.waitFor("file list") { a.findViewById<View>(R.id.activity_file_list_hint).visibility == View.GONE }
        return a to a.findViewById(R.id.activity_file_list_rv)
    }

    /** The list's 全部文件 button, then a tap on the row named [name] there: the intent it starts. */
    fun pickInAllFiles(list: FileListActivity, name: String): Intent {
        list.findViewById<View>(R.id.activity_file_list_all).performClick()
        val all = Robolectric.buildActivity(AllFileActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val rv = all.findViewById<RecyclerView>(R.id.activity_all_file_rv)
        click(rv, (0 until rv.adapter!!.itemCount).first { row(rv, it).findViewById<TextView>(R.id.item_all_files_list_name).text == name })
        return shadowOf(all).nextStartedActivity
    }

    fun assertTool(i: Intent, cls: Class<*>, path: File, type: String, title: String) {
        assertEquals(cls.name, i.component!!.className)
        // The tool gets the file as FileInForBean JSON in "data", and the typed password, type and
        // title as plain extras.
        assertEquals(path.path, Gson().fromJson(i.getStringExtra("data"), FileInForBean::class.java).path)
        assertEquals(listOf("123", type, title), listOf("password", "type", "title").map { i.getStringExtra(it) })
    }
}

@RunWith(RobolectricTestRunner::class)
class FileListActivityTest {
    @After
    fun reset() { App.sortType = 0; App.isVip = "0"; App.fileMaxSize = 0; App.batchProcess = 0 }

    private fun open(type: String, title: String, extra: Intent.() -> Unit = {}): Pair<FileListActivity, RecyclerView> {
        val a = Robolectric.buildActivity(FileListActivity::class.java, Intent().putExtra("type", type).putExtra("title", title).apply(extra)).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.activity_file_list_rv)
        TestSupport.waitFor("file list") { a.findViewById<View>(R.id.activity_file_list_hint).visibility == View.GONE }
        return a to rv
    }

    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        // Each row's image keeps the full path as a tag keyed by its own id, and the names are
        // read from that.
        File(Picks.row(rv, it).findViewById<View>(R.id.item_files_list4_image).getTag(R.id.item_files_list4_image) as String).name
    }

    @Test
    fun listsMatchingFilesSortedAndOpensAllFiles() {
        Picks.folder()
        val (a, rv) = open("pdftoimage", "PDF转图片")
        // The list is flat: d.pdf from t/sub appears alongside the others with no folder row, and
        // non-PDF files are left out.
        assertEquals(listOf("a.pdf", "b.pdf", "C.PDF", "d.pdf", "中文.pdf"), names(rv))
        a.findViewById<View>(R.id.activity_file_list_all).performClick()
        val all = shadowOf(a).nextStartedActivity
        assertEquals(AllFileActivity::class.java.name, all.component!!.className)
        assertEquals("pdftoimage", all.getStringExtra("type"))
        App.sortType = App.SORT_DESC
        // A fresh screen picks up SORT_DESC, and the expected order is the exact reverse.
        assertEquals(listOf("中文.pdf", "d.pdf", "C.PDF", "b.pdf", "a.pdf"), names(open("pdftoimage", "PDF转图片").second))
    }

    @Test
    fun encryptedPdfAsksForPassword() {
        val f = Picks.pdf("enc.pdf", 2, "123")
        val (a, rv) = open("pdftoimage", "PDF转图片")
        // enc.pdf is the only PDF, so it is row 0.
        Picks.click(rv, 0)
        Picks.assertTool(Picks.unlock(a)!!, PdfToImageActivity::class.java, f, "pdftoimage", "PDF转图片")
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusesFileOver100M() {
        Picks.big("big.pdf")
        val (a, rv) = open("pdftoimage", "PDF转图片")
        Picks.click(rv, 0)
        assertTrue(Picks.tip().contains("100M"))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun selectRules() {
        (1..9).forEach { Picks.file("f/$it.txt") }
        Picks.file("f/a/x.txt"); Picks.file("f/b/x.txt")
        // Eleven rows: 1.txt to 9.txt at 0–8, then the two x.txt files at 9 and 10.
        var (a, rv) = open("filepack", "ZIP压缩")
        a.findViewById<View>(R.id.activity_file_list_batch).performClick()
        Picks.click(rv, 9)
        Picks.click(rv, 10)
        // Picking the second x.txt is refused because a file with that name is already selected.
        assertEquals("你好，暂不支持同名文件多选~", ShadowToast.getTextOfLatestToast())
        (0..7).forEach { Picks.click(rv, it) }
        // Rows 0–7 bring the count to nine together with x.txt; row 8 would be the tenth and is
        // refused.
        Picks.click(rv, 8)
        assertEquals("最多可以选择9份文件!", ShadowToast.getTextOfLatestToast())
        assertEquals("确定(9)", a.findViewById<TextView>(R.id.activity_file_list_ok).text.toString())
        a.findViewById<View>(R.id.activity_file_list_ok).performClick()
        val zip = shadowOf(a).nextStartedActivity
        assertEquals(ZipFileActivity::class.java.name, zip.component!!.className)
        // All nine picks reach ZipFileActivity as one JSON array.
        assertEquals(9, Gson().fromJson(zip.getStringExtra("data"), Array<FileInForBean>::class.java).size)

        // A VIP whose batchProcess is 0 may select one file only.
        App.isVip = "1"; App.fileMaxSize = 200; App.batchProcess = 0
        Picks.file("p1.pdf"); Picks.file("p2.pdf")
        open("pdftoimage", "PDF转图片").let { a = it.first; rv = it.second }
        a.findViewById<View>(R.id.activity_file_list_batch).performClick()
        Picks.click(rv, 0)
        Picks.click(rv, 1)
        assertEquals("您好，您开通的会员暂不支持批量转换功能。", ShadowToast.getTextOfLatestToast())
        assertEquals("确定(1)", a.findViewById<TextView>(R.id.activity_file_list_ok).text.toString())
    }

    @Test
    fun splitRefusesOnePageAndMergePickReturnsPath() {
        Picks.pdf("one.pdf", 1)
        var (a, rv) = open("pdfsplit", "PDF拆分")
        Picks.click(rv, 0)
        // A one-page PDF is refused for splitting, and nothing starts.
        assertEquals("文档页数少于2页,不能进行拆分！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)

        open("pdfmerge", "PDF合并") { putExtra("isMerge", true) }.let { a = it.first; rv = it.second }
        Picks.click(rv, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(File(Picks.root, "one.pdf").path, shadowOf(a).resultIntent.getStringExtra("path"))
        // An unencrypted pick returns an empty pwd.
        assertEquals("", shadowOf(a).resultIntent.getStringExtra("pwd"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun launcherMergeOpensTheMergeScreenFromBothLists() {
        val f = Picks.pdf("m.pdf", 2)
        val (a, rv) = Picks.launch("PDF合并")
        val fromAll = Picks.pickInAllFiles(a, "m.pdf")
        Picks.click(rv, 0)
        // A pick from the all-files screen and a row tap must both start PdfMergeActivity with the
        // file's path.
        for (i in listOf(fromAll, shadowOf(a).nextStartedActivity)) {
            assertEquals(PdfMergeActivity::class.java.name, i.component!!.className)
            assertEquals(f.path, i.getStringExtra("path"))
        }
    }

    @Test
    fun processFirstRoutesAsARowTap() {
        Picks.pdf("one.pdf", 1)
        var (a, rv) = Picks.launch("PDF拆分")
        a.findViewById<View>(R.id.activity_file_list_batch).performClick()
        Picks.click(rv, 0)
        // With batch mode on and the row selected, the open button takes the same route as tapping
        // the row, so the same refusal appears.
        a.findViewById<View>(R.id.activity_file_list_open).performClick()
        assertEquals("文档页数少于2页,不能进行拆分！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)

        Picks.file("zipcode.txt"); Picks.file("pack.zip")
        Picks.launch("解压文件").let { a = it.first; rv = it.second }
        // zipcode.txt is filtered out, and only pack.zip is listed.
        assertEquals(1, rv.adapter!!.itemCount)
        a.findViewById<View>(R.id.activity_file_list_batch).performClick()
        Picks.click(rv, 0)
        a.findViewById<View>(R.id.activity_file_list_open).performClick()
        // The asserted target for the archive is PdfToWordActivity, and the list stays open.
        assertEquals(PdfToWordActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(a.isFinishing)
    }
}
