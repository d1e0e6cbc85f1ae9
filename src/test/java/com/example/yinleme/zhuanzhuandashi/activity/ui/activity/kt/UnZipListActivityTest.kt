/*
 * Exercises UnZipListActivity, the file browser shown for a path, together with the conversion and
 * unzip flows that end on it. Each instance builds a tree under "out": b.txt plus a folder a
 * holding four files, each file containing "abc". open starts the browser on a path with an
 * isFolder flag. rows lays a RecyclerView out at 2000x2000 so that every item binds, crumbs reads
 * the breadcrumb list, and tap clicks a row's layout. Later tests run a local HttpServer as the
 * conversion host, or TestSupport's server, and use Picks to start from the main screen's list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ConvertManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class UnZipListActivityTest {
    private val root = Environment.getExternalStorageDirectory()
    private val dir = File(root, "out").apply {
        // Each file holds the 3 bytes "abc", which the "3B" size check relies on.
        for (name in listOf("b.txt", "a/d.pdf", "a/p.html", "a/x.png", "a/y.mp4")) File(this, name).apply { parentFile!!.mkdirs() }.writeText("abc")
    }

    @After
    fun reset() {
        App.isVip = "0"
    }

    private fun open(path: File, isFolder: Boolean = false): UnZipListActivity {
        TestSupport.resetFileProvider()
        val intent = Intent(RuntimeEnvironment.getApplication(), UnZipListActivity::class.java).putExtra("path", path.path)
            .putExtra("isFolder", isFolder).putExtra("handleType", "unzip")
        return Robolectric.buildActivity(UnZipListActivity::class.java, intent).setup().get()
    }

    private fun rows(a: UnZipListActivity, id: Int = R.id.activity_un_zip_list_rv): List<View> {
        val rv = a.findViewById<RecyclerView>(id)
        // 2000x2000 is large enough for every row in these small trees to bind, so each position
        // has a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 2000, 2000)
        // The !! fails the test if some row did not get laid out.
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The breadcrumb list is a second RecyclerView, read with the same layout trick.
     */
    private fun crumbs(a: UnZipListActivity) = rows(a, R.id.activity_un_zip_list_path).map { it.text(R.id.item_path_list_title) }

    private fun View.tap() = findViewById<View>(R.id.item_files_list1_layout).performClick()

    @Test
    fun listsTheFolderSortedAndEntersSubfolders() {
        val a = open(dir)
        // The rows come in name order, so "a" comes before "b.txt".
        val (folder, file) = rows(a)
        assertEquals("a", folder.text(R.id.item_files_list1_name))
        // The folder row shows its four entries as "4项".
        assertEquals("4项", folder.text(R.id.item_files_list1_number))
        assertEquals("b.txt", file.text(R.id.item_files_list1_name))
        assertEquals("3B", file.text(R.id.item_files_list1_size))
        // The time text must match the file's lastModified in this pattern.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").format(File(dir, "b.txt").lastModified()), file.text(R.id.item_files_list1_time))
        // The root of external storage shows as "内部存储", followed by each folder down to the
        // current one.
        assertEquals(listOf("内部存储", "out"), crumbs(a))
        folder.tap()
        assertEquals(listOf("d.pdf", "p.html", "x.png", "y.mp4"), rows(a).map { it.text(R.id.item_files_list1_name) })
        assertEquals(listOf("内部存储", "out", "a"), crumbs(a))
    }

    @Test
    fun opensEachKindOfFileInItsViewer() {
        val a = open(File(dir, "a"))
        // Destructuring follows the name order d.pdf, p.html, x.png, y.mp4.
        val (pdf, html, png, mp4) = rows(a)
        png.tap()
        val image = shadowOf(a).nextStartedActivity
        assertEquals(ImageYuLan2Activity::class.java.name, image.component!!.className)
        assertTrue(image.getStringExtra("data")!!.contains(File(dir, "a/x.png").path))
        // pos is 0 because x.png is the only image in the folder.
        assertEquals(0, image.getIntExtra("pos", -1))
        assertEquals("unzip", image.getStringExtra("handleType"))
        mp4.tap()
        assertEquals(File(dir, "a/y.mp4").path, shadowOf(a).nextStartedActivity.getStringExtra("path"))
        html.tap()
        assertEquals("请长按复制到浏览器打开!", ShadowToast.getTextOfLatestToast())
        html.findViewById<View>(R.id.item_files_list1_layout).performLongClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals("file://" + File(dir, "a/p.html").path, clip)
        pdf.tap()
        // The PDF opens through a chooser wrapping ACTION_VIEW, whose data Uri reads back the
        // file's bytes.
        val view = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("abc", a.contentResolver.openInputStream(view.data!!)!!.reader().use { it.readText() })
    }

    @Test
    fun editModeDeletesTheCheckedFile() {
        val a = open(dir)
        a.findViewById<View>(R.id.activity_un_zip_list_edit).performClick()
        // The edit button turns into a cancel button while edit mode is on.
        assertEquals("取消", a.findViewById<TextView>(R.id.activity_un_zip_list_edit).text.toString())
        val check = rows(a)[1].findViewById<CheckBox>(R.id.item_files_list1_check)
        assertEquals(View.VISIBLE, check.visibility)
        // Marks the box pressed before clicking, as a real touch would.
        check.isPressed = true
        check.performClick()
        a.findViewById<View>(R.id.activity_un_zip_list_delete).performClick()
        assertFalse(File(dir, "b.txt").exists())
        // The row list is reloaded after deletion, leaving only folder a.
        assertEquals(listOf("a"), rows(a).map { it.text(R.id.item_files_list1_name) })
        rows(a)[0].findViewById<CheckBox>(R.id.item_files_list1_check).run { isPressed = true; performClick() }
        a.findViewById<View>(R.id.activity_un_zip_list_delete).performClick()
        // Deleting a folder removes its whole tree from disk.
        assertFalse(File(dir, "a").exists())
        assertEquals(0, rows(a).size)
    }

    @Test
    fun folderResultIsSavedAndSharedWholeByVipOnly() {
        val a = open(File(dir, "a"), isFolder = true)
        // A folder result hides the path bar and the edit button.
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_un_zip_list_path).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_un_zip_list_edit).visibility)
        a.findViewById<View>(R.id.activity_un_zip_list_save).performClick()
        val vip = shadowOf(a).nextStartedActivity
        assertEquals(OpenVipActivity::class.java.name, vip.component!!.className)
        assertEquals("unzip", vip.getStringExtra("handleType"))
        App.isVip = "1"
        a.findViewById<View>(R.id.activity_un_zip_list_save).performClick()
        // A VIP save copies the whole folder to DCIM/a with all four files.
        assertEquals(4, File(root, "DCIM/a").list()!!.size)
        a.findViewById<View>(R.id.activity_un_zip_list_fenxiang).performClick()
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(4, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        // An empty folder gives nothing to share, so no activity is started.
        val empty = open(File(root, "empty").apply { mkdirs() }, isFolder = true)
        empty.findViewById<View>(R.id.activity_un_zip_list_fenxiang).performClick()
        assertNull(shadowOf(empty).nextStartedActivity)
    }

    @Test
    fun aConvertedFolderOfDocumentsOpensHere() {
        // The conversion host: it answers the upload with a result that unpacks to a document.
        val zip = ByteArrayOutputStream().also { ZipOutputStream(it).use { z -> z.putNextEntry(ZipEntry("r.docx")); z.write(1) } }.toByteArray()
        // Port 0 lets the system pick a free port, which is then read back for the URLs.
        val host = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        val url = "http://127.0.0.1:" + host.address.port
        host.createContext("/") { ex ->
            val out = if (ex.requestMethod == "POST") """{"code":1,"data":{"url":"$url/r.zip","record_id":"7"}}""".toByteArray() else zip
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        // MainActivity only serves as the host activity the convert call starts from.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val address = Gson().fromJson("""{"data":{"url":"$url"}}""", ServiceAddressBean::class.java)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file_key", "k1").build()
        ConvertManager.getInstance().convert(a, null, address, TextView(a), "PDF转Word", body, "/pdf2word", "pdftoword", TextView(a))
        var next: Intent? = null
        // Keeps the first intent once seen, because nextStartedActivity removes it from the queue.
        TestSupport.waitFor("result screen") { next = next ?: shadowOf(a).nextStartedActivity; next != null }
        // Stopped only after the result screen has been started, which happens after the zip was
        // downloaded.
        host.stop(0)
        val n = next!!
        assertEquals(UnZipListActivity::class.java.name, n.component!!.className)
        assertEquals(listOf("r.docx"), File(n.getStringExtra("path")!!).list()!!.toList())
        // Both flags must be set, and the key and handleType are passed on from the upload.
        assertTrue(n.getBooleanExtra("isFolder", false) && n.getBooleanExtra("isKey", false))
        assertEquals("k1", n.getStringExtra("fileKey"))
        assertEquals("pdftoword", n.getStringExtra("handleType"))
    }

    @Test
    fun launcherUnzipsAnArchiveIntoABrowsableListAndRecordsIt() {
        // Stopped once the record arrives; the browsing after that reads only local files.
        val server = TestSupport.startServer()
        App.usedCount = 0
        ZipOutputStream(File(root, "pack.zip").outputStream()).use { z ->
            for (name in listOf("a.txt", "i.png", "sub/", "sub/c.txt")) { z.putNextEntry(ZipEntry(name)); if (!name.endsWith("/")) z.write(1) }
        }
        val (list, rv) = Picks.launch("解压文件")
        Picks.click(rv, 0)
        // The list's started intent goes to PdfToWordActivity, which unpacks the archive and then
        // starts the browser.
        val unzip = Robolectric.buildActivity(PdfToWordActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        TestSupport.waitFor("unpacked list") { shadowOf(unzip).peekNextStartedActivity() != null }
        val next = shadowOf(unzip).nextStartedActivity
        assertEquals(UnZipListActivity::class.java.name, next.component!!.className)
        // The default of true makes this pass only if the extra is set to false.
        assertFalse(next.getBooleanExtra("isFolder", true))
        val a = Robolectric.buildActivity(UnZipListActivity::class.java, next).setup().get()
        assertEquals(listOf("a.txt", "i.png", "sub"), rows(a).map { it.text(R.id.item_files_list1_name) })
        // Waits for a record with type "3" whose key matches the fileKey passed to the browser.
        TestSupport.waitFor("record") { server.records().any { it["file_key"] == next.getStringExtra("fileKey") && it["type"] == "3" } }
        server.stop()
        rows(a)[2].tap()
        assertEquals(listOf("c.txt"), rows(a).map { it.text(R.id.item_files_list1_name) })
        val top = File(next.getStringExtra("path")!!).name
        assertEquals(listOf(top, "sub"), crumbs(a).takeLast(2))
        // Tapping the crumb for the unpacked folder's own name returns to the top listing.
        rows(a, R.id.activity_un_zip_list_path)[crumbs(a).indexOf(top)].performClick()
        assertEquals(listOf("a.txt", "i.png", "sub"), rows(a).map { it.text(R.id.item_files_list1_name) })
        assertEquals(top, crumbs(a).last())
    }

    @Test
    fun corruptArchiveShowsTheFailureHintLeadingToCustomerService() {
        val server = TestSupport.startServer()
        App.usedCount = 0
        // Text named .zip, so unpacking must fail.
        val bad = File(root, "bad.zip").apply { writeText("not a zip") }
        val data = Gson().toJson(FileInForBean().apply { path = bad.path; name = bad.name })
        val a = Robolectric.buildActivity(PdfToWordActivity::class.java, Intent().putExtra("data", data).putExtra("password", "")
            .putExtra("title", "解压文件").putExtra("type", "unzip")).setup().get()
        val hint = a.findViewById<TextView>(R.id.activity_pdf_to_word_hint)
        // Polls until the hint shows the failure prefix, because unpacking is asynchronous.
        TestSupport.waitFor("failure hint") { hint.text.startsWith("转换失败：") }
        assertEquals("转换失败：暂不支持该文件转换，点击联系客服", hint.text.toString())
        server.stop()
        // Tapping the failure hint opens CustomerServiceActivity.
        hint.performClick()
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
