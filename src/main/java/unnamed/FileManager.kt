// "全能转换": the tools from FileTypeManager's table that take a file, and the screen that runs one.
package unnamed

import android.app.Activity
import android.content.Intent
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSignActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ZipFileActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean
import com.google.gson.Gson
import java.io.File

/**
 * Maps a file name to the tools that accept it, and starts the chosen tool's screen with the
 * file's details as extras.
 */
object FileManager {
    fun getInstance() = this

    fun getMimeType(fileName: String) = FileTypeManager.getMimeType(fileName)

    /** Titles of the tools whose file list shows [fileName] (its extension is one of the end names, as AllFileActivity.filterFiles matches), reading ("文档阅读") last; [a] is not used. */
    fun getConvertTypes(a: String, fileName: String): List<ImageTextBean> {
        // Upper-cased so it can be compared with the table's upper-case end names.
        val ext = FileUtil.getFileType(fileName).uppercase()
        // sortedBy is stable and false sorts before true, so only reading moves to the end. If the
        // extension is DOCX, this gives Word转图片, ZIP压缩, Word压缩, then 文档阅读. url is always empty.
        return FileTypeManager.TOOLS.filter { ext in it.endName.split('/') }.sortedBy { it.type == "fileread" }
            .map { tool -> ImageTextBean().also { it.title = tool.title; it.url = "" } }
    }

    /** The screen that runs a tool type, as AllFileActivity routes. */
    @JvmStatic
    fun screenFor(type: String): Class<out Activity> = when (type) {
        "fileread" -> TbsWebviewActivity::class.java
        "pdftoimage", "pdfgetimage", "pdfrotate", "wordtoimage", "ppttoimage", "exceltoimage" -> PdfToImageActivity::class.java
        "pdfcompress", "videocompress", "wordcompress", "pptcompress" -> PdfCompressActivity::class.java
        "pdfsplit" -> PdfSplitActivity::class.java
        "pdfsign" -> PdfSignActivity::class.java
        "cadtoimage", "cadversion" -> CadToImageActivity::class.java
        "filepack" -> ZipFileActivity::class.java
        "pdfmerge" -> PdfMergeActivity::class.java
        else -> PdfToWordActivity::class.java
    }

    /** Opens the screen of the tool titled [title] for [path], routed as AllFileActivity routes. */
    fun startConvert(act: Activity, title: String?, password: String, path: String) {
        // A null or unknown title matches no tool, so nothing starts.
        val type = FileTypeManager.TOOLS.firstOrNull { it.title == title }?.type ?: return
        // screenFor sends any type it does not list, such as pdfdecode or pdftoword, to
        // PdfToWordActivity.
        val screen = screenFor(type)
        val file = File(path)
        // Only path, name and size are set; the other fields keep their defaults.
        val bean = FileInForBean().also {
            it.path = path
            it.name = file.name
            // File.length() is 0 for a missing path, so the bean may carry size 0.
            it.size = file.length()
        }
        // data holds the bean as Gson JSON. type and handleType carry the same string, and
        // password passes through unchanged.
        act.startActivity(Intent(act, screen).putExtra("data", Gson().toJson(bean)).putExtra("path", path)
            .putExtra("password", password).putExtra("type", type).putExtra("handleType", type).putExtra("title", title))
    }
}
