/*
 * Runs the document conversion screen as a guest against a test server started before each test
 * and stopped after it. Helper pdf builds real PDFs with iText, optionally encrypted, and open
 * hands the file to the screen as a FileInForBean JSON extra together with title, type and
 * password. The helper tap presses confirm and keeps dismissing the guest page-limit tip until a
 * condition holds, and convert uses it to wait for the next screen. Results are checked by opening
 * the produced folder, by reading the rotated PDF back with PDFBox, and through the guest use
 * count saved in prefs under "youkecishu".
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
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
import org.apache.pdfbox.pdmodel.PDDocument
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
import server.ApiServer
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfToImageActivityTest {
    private lateinit var server: ApiServer
    private val dir = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        // Each test starts as a guest with no token, no VIP status and zero used conversions.
        App.getInstance().token = ""
        App.isVip = "0"
        App.usedCount = 0
    }

    @After
    fun tearDown() = server.stop()

    private fun pdf(name: String, password: String? = null, pages: Int = 3) = File(dir, name).also { f ->
        val doc = Document()
        val writer = PdfWriter.getInstance(doc, f.outputStream())
        // The given text becomes the user password, with "owner" as the owner password, printing
        // allowed and 128-bit standard encryption.
        password?.let { writer.setEncryption(it.toByteArray(), "owner".toByteArray(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128) }
        doc.open()
        // Every page gets its own "Page i" paragraph, so the page count equals the pages argument.
        for (i in 1..pages) {
            doc.newPage()
            doc.add(Paragraph("Page $i"))
        }
        doc.close()
    }

    private fun open(title: String, type: String, file: File, password: String = ""): PdfToImageActivity {
        val bean = FileInForBean().apply { path = file.path; name = file.name; size = file.length() }
        val intent = Intent(RuntimeEnvironment.getApplication(), PdfToImageActivity::class.java)
            .putExtra("data", Gson().toJson(bean)).putExtra("password", password).putExtra("title", title).putExtra("type", type)
        // visible() attaches the screen to a window so its dialogs can show.
        return Robolectric.buildActivity(PdfToImageActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Progress dialogs are skipped so that a running conversion is not mistaken for the tip.
     */
    private fun tip() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it !is ProgressDialog }

    /** Taps confirm, goes on past the non-member page-limit tip with its cancel button, and waits until [done]. */
    private fun tap(act: PdfToImageActivity, done: () -> Boolean) {
        act.findViewById<View>(R.id.activity_pdf_to_image_ok).performClick()
        // Each poll first dismisses any open tip with its negative button and then checks the
        // condition, so a tip that appears late cannot stall the wait.
        TestSupport.waitFor("conversion") { tip()?.getButton(DialogInterface.BUTTON_NEGATIVE)?.performClick(); done() }
    }

    private fun convert(act: PdfToImageActivity): Intent {
        // Peeking leaves the started intent in place for nextStartedActivity to take.
        tap(act) { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    @Test
    fun guestConvertsOddPagesToImages() {
        val act = open("PDF转图片", "pdftoimage", pdf("three.pdf"))
        val rv = act.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        // Position 1 of the range list selects odd pages.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("odd", act.pageRange)
        val next = convert(act)
        assertEquals(ImageFolderYulanActivity::class.java.name, next.component!!.className)
        assertEquals("pdftoimage", next.getStringExtra("handleType"))
        val images = Robolectric.buildActivity(ImageFolderYulanActivity::class.java, next).setup().get()
        // Odd pages of a three-page PDF are pages 1 and 3, so two images come out.
        assertEquals(2, images.findViewById<RecyclerView>(R.id.activity_folderlist_rv).adapter!!.itemCount)
        // One successful guest conversion raises the stored use count to 1.
        assertEquals(1, act.prefs.getInt("youkecishu", 0))
        TestSupport.waitFor("download record") { server.downRecords()["1"] == "1" }
    }

    @Test
    fun guestRotatesPdfWithinThePageCap() {
        // Two pages beyond the free limit are given, to show that the output is cut down to the
        // limit.
        val next = convert(open("PDF旋转", "pdfrotate", pdf("turn.pdf", pages = App.freePageLimit + 2)))
        assertEquals(TbsWebviewActivity::class.java.name, next.component!!.className)
        PDDocument.load(File(next.getStringExtra("path")!!)).use {
            // The first page comes out rotated 90 degrees, and only freePageLimit pages remain.
            assertEquals(90, it.getPage(0).rotation)
            assertEquals(App.freePageLimit, it.numberOfPages)
        }
    }

    @Test
    fun encryptedPdfConvertsWithItsPassword() {
        val next = convert(open("PDF转图片", "pdftoimage", pdf("locked.pdf", "secret"), "secret"))
        // Opened with its password, the locked PDF yields one image per page, three in all.
        assertEquals(3, File(next.getStringExtra("path")!!).list()!!.size)
    }

    @Test
    fun pageLimitTipThenFreeUsesRunOutAndPurchasePageOpens() {
        val act = open("PDF转图片", "pdftoimage", pdf("three.pdf"))
        // Leaves exactly one free guest use.
        act.prefs.putInt("youkecishu", App.guestFreeTimes - 1)
        act.findViewById<View>(R.id.activity_pdf_to_image_ok).performClick()
        TestSupport.waitFor("page-limit tip") { tip() != null }
        // The tip text states the free page limit.
        assertEquals("非会员用户仅支持转换文档前${App.freePageLimit}页,\n如需转换全部内容请开通会员。", shadowOf(tip()).message.toString())
        // Its positive button leads to the purchase page.
        tip()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor("purchase page") { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(OpenVipActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // The first conversion uses the last free use, and the next one opens the purchase page,
        // carrying the handle type.
        convert(act)
        val next = convert(act)
        assertEquals(OpenVipActivity::class.java.name, next.component!!.className)
        assertEquals("pdftoimage", next.getStringExtra("handleType"))
    }

    @Test
    fun wordFailsWithHint() {
        // A .docx holding plain text cannot be converted.
        val act = open("Word转图片", "wordtoimage", File(dir, "a.docx").apply { writeText("not really a document") })
        val hint = act.findViewById<TextView>(R.id.activity_pdf_to_image_hint)
        tap(act) { hint.text.startsWith("转换失败：") }
        assertEquals("转换失败：暂不支持该文件转换，点击联系客服", hint.text.toString())
        hint.performClick()
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // A failed conversion does not use up a free guest use.
        assertEquals(0, act.prefs.getInt("youkecishu", 0))
    }
}
