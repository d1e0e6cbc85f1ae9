/*
 * Covers TbsWebviewActivity, which is opened with a file path, password, title and handleType. The
 * tests check how it shows an encrypted PDF compared with other files, how the VIP flag gates save
 * and share, how the convert button hands the file on to a tool screen, and how all-files access
 * and read permission are requested. open resets the file provider, registers an external dir and
 * sets the MANAGE_EXTERNAL_STORAGE app-op before building the screen; allFiles can flip that
 * app-op during a test to act as the user's grant in settings. note.txt is rewritten for each test
 * instance.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.TestSupport
import com.itextpdf.text.Document
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfWriter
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TbsWebviewActivityTest {
    private val root = Environment.getExternalStorageDirectory()
    private val ctx = RuntimeEnvironment.getApplication()
    private val note = File(root, "note.txt").apply { writeText("hello") }
    /**
     * The first copy a save writes, used by tests to check whether anything was saved.
     */
    private val saved = File(root, "DCIM/note.txt")

    @After
    fun reset() {
        App.isVip = "0"
    }

    /**
     * Encrypted with user password "pw", which matches the password extra that open sends, and
     * three pages each holding a paragraph.
     */
    private fun pdf() = File(root, "locked.pdf").also { f ->
        val doc = Document()
        PdfWriter.getInstance(doc, f.outputStream()).setEncryption("pw".toByteArray(), "owner".toByteArray(), 0, PdfWriter.STANDARD_ENCRYPTION_128)
        doc.open()
        for (i in 1..3) { doc.newPage(); doc.add(Paragraph("Page $i")) }
        doc.close()
    }

    private fun open(file: File, allFiles: Boolean = true): TbsWebviewActivity {
        TestSupport.resetFileProvider()
        ShadowEnvironment.addExternalDir("sd") // Environment.isExternalStorageManager() reads the first external dir
        allFiles(allFiles)
        val intent = Intent(ctx, TbsWebviewActivity::class.java).putExtra("path", file.path)
            .putExtra("password", "pw").putExtra("title", "文档阅读").putExtra("handleType", "fileread")
        return Robolectric.buildActivity(TbsWebviewActivity::class.java, intent).setup().get()
    }

    /**
     * Sets the app-op for this app's uid and package; MODE_ERRORED makes all-files access read as
     * not granted.
     */
    private fun allFiles(on: Boolean) = ctx.applicationInfo.let {
        shadowOf(ctx.getSystemService(AppOpsManager::class.java)).setMode("android:manage_external_storage", it.uid, it.packageName,
            if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * Reads the first child of a ViewGroup as a TextView, so the viewer views are expected to put
     * their label first.
     */
    private fun text(v: View) = ((v as ViewGroup).getChildAt(0) as TextView).text.toString()

    @Test
    fun opensPdfWithItsPasswordAndOtherFilesInTheReader() {
        val p = open(pdf()).findViewById<View>(R.id.activity_tbs_webview_pdfView)
        assertEquals(View.VISIBLE, p.visibility)
        // The PDF view shows the file name and page count, which shows the password opened all
        // three pages.
        assertEquals("locked.pdf\n3 页", text(p))
        val reader = open(note).findViewById<ViewGroup>(R.id.activity_tbs_webview_addview).getChildAt(0)
        assertEquals("note.txt", text(reader))
    }

    @Test
    fun vipSaveTakesAFreeNameInDcimAndScansIt() {
        App.isVip = "1"
        val a = open(note)
        click(a, R.id.activity_tbs_webview_save)
        // The second save finds DCIM/note.txt taken and writes note(1).txt instead of overwriting
        // it.
        click(a, R.id.activity_tbs_webview_save)
        assertEquals("hello", saved.readText())
        assertEquals("hello", File(root, "DCIM/note(1).txt").readText())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(File(root, "DCIM/note(1).txt").path))
    }

    @Test
    fun vipShareSendsTheFileWithItsMimeType() {
        App.isVip = "1"
        // Registers the txt type the share reads, so the assert on text/plain does not depend on
        // the default MimeTypeMap contents.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val a = open(note)
        click(a, R.id.activity_tbs_webview_fenxiang)
        val send = next(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream Uri resolves through the content resolver to the file's bytes.
        assertEquals("hello", a.contentResolver.openInputStream(uri)!!.reader().use { it.readText() })
    }

    @Test
    fun nonVipSaveAndShareOpenThePurchasePage() {
        val a = open(note)
        // Both buttons send a non-VIP user to OpenVipActivity carrying the screen's handleType.
        for (id in listOf(R.id.activity_tbs_webview_save, R.id.activity_tbs_webview_fenxiang)) {
            click(a, id)
            val vip = next(a)
            assertEquals(OpenVipActivity::class.java.name, vip.component!!.className)
            assertEquals("fileread", vip.getStringExtra("handleType"))
        }
        assertFalse(saved.exists())
    }

    @Test
    fun convertButtonHandsTheFileToTheFirstTool() {
        val a = open(pdf())
        // For a PDF the convert button names the first PDF tool.
        assertEquals("PDF转图片", a.findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).text.toString())
        click(a, R.id.activity_tbs_webview_zhuanhuan)
        val tool = next(a)
        assertEquals(PdfToImageActivity::class.java.name, tool.component!!.className)
        assertEquals("pw", tool.getStringExtra("password"))
        assertTrue(tool.getStringExtra("data")!!.contains("locked.pdf"))
        // The screen finishes after handing the file and password on.
        assertTrue(a.isFinishing)
    }

    @Test
    fun saveAsksForAllFilesAccessAndStillNeedsVipOnReturn() {
        val a = open(note, allFiles = false)
        click(a, R.id.activity_tbs_webview_save)
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.action)
        // Without all-files access, save asks for it first with request code 30005.
        assertEquals(30005, ask.requestCode)
        allFiles(true)
        // Access is granted and RESULT_OK comes back, but the user is still not VIP, so the
        // purchase screen opens and nothing is written.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals(OpenVipActivity::class.java.name, next(a).component!!.className)
        assertFalse(saved.exists())
    }

    @Test
    fun convertWithoutAllFilesAccessAsksThroughTheDialogThenConvertsThoughSaveWasTappedFirst() {
        // Save is tapped first and leaves a pending 30005 request, then convert asks again through
        // the dialog with code 30003; the result for 30003 leads to conversion, not to the save
        // path.
        val a = open(pdf(), allFiles = false)
        click(a, R.id.activity_tbs_webview_save)
        assertEquals(30005, shadowOf(a).nextStartedActivityForResult.requestCode)
        click(a, R.id.activity_tbs_webview_zhuanhuan)
        // The dialog's confirm button id is used as it stands.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_permissoon_ok).performClick()
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(30003, ask.requestCode)
        allFiles(true)
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals(PdfToImageActivity::class.java.name, next(a).component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun secondRefusedReadRequestShowsTheSettingsDialog() {
        val a = open(note)
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Robolectric grants the app every permission its manifest lists: dropping it from the list refuses it.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).run {
            // Overwriting the entry keeps the array length unchanged while removing the permission
            // name.
            requestedPermissions[requestedPermissions.indexOf(perms[0])] = ""
        }
        // The first refusal shows no alert; only the second shows the dialog whose message
        // mentions "设置".
        a.onRequestPermissionsResult(App.permissionCode, perms, intArrayOf(-1))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        a.onRequestPermissionsResult(App.permissionCode, perms, intArrayOf(-1))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("设置"))
    }

    @Test
    fun allFilesOpensATextFileThoughNoHandleTypeIsGiven() {
        val i = Picks.pickInAllFiles(Picks.launch("文档阅读").first, "note.txt")
        // The intent reaching the screen carries no handleType, and the text file still opens in
        // the reader.
        assertNull(i.getStringExtra("handleType"))
        val a = Robolectric.buildActivity(TbsWebviewActivity::class.java, i).setup().get()
        assertEquals("note.txt", text(a.findViewById<ViewGroup>(R.id.activity_tbs_webview_addview).getChildAt(0)))
    }

    @Test
    fun aListedFileWithAnOddNameOpensWithAConvertChoice() {
        // An upper-case .DOC extension and an underscore in the name; the screen still picks the
        // Word tool for its convert button.
        Picks.file("a_todo.DOC")
        val (list, rv) = Picks.launch("文档阅读")
        Picks.click(rv, 0)
        val i = shadowOf(list).nextStartedActivity
        assertEquals(File(root, "a_todo.DOC").path, i.getStringExtra("path"))
        val a = Robolectric.buildActivity(TbsWebviewActivity::class.java, i).setup().get()
        assertEquals("Word转图片", a.findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).text.toString())
    }
}
