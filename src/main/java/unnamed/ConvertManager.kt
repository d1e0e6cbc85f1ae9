/*
 * Runs one conversion end to end. It posts the multipart body to the conversion host and counts a
 * free use on success. It then streams the result into App.rootDir, unpacks a zip into a folder,
 * and opens a viewer chosen by what arrived. One shared instance keeps every subscription in
 * tasks, so release() stops all of them. Network and file work run on io, and view updates run on
 * the main thread.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageFolderYulanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.NoOpErrorHandler
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.UnZipListActivity
import com.example.yinleme.zhuanzhuandashi.base.Prefs
import com.example.yinleme.zhuanzhuandashi.bean.ConvertBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okio.Buffer
import java.io.File
import java.net.URLDecoder
import java.util.zip.ZipInputStream

class ConvertManager private constructor() {
    /**
     * clear() disposes the members but leaves the set usable for later calls.
     */
    private val tasks = CompositeDisposable()
    /**
     * Overwritten by each convert call and read when its download opens the file list, so the
     * latest call's key is the one passed on.
     */
    private var fileKey = ""

    fun convert(
        activity: Activity, bean: FileInForBean?, serviceAddress: ServiceAddressBean, hintView: TextView,
        typeName: String, body: MultipartBody, apiPath: String, handleType: String, redownView: TextView
    ) {
        hintView.visibility = View.VISIBLE
        hintView.text = "正在转换..."
        redownView.visibility = View.GONE
        // Picks the part whose Content-Disposition ends with "file_key" in quotes and reads its
        // body as UTF-8. With no such part, the key is empty.
        fileKey = body.parts().firstOrNull { it.headers()?.get("Content-Disposition")?.endsWith("\"file_key\"") == true }
            ?.let { Buffer().apply { it.body().writeTo(this) }.readUtf8() }.orEmpty()
        tasks.add(ApiClient.get().convert(serviceAddress.data.url + apiPath, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success needs code 1 and a data block; otherwise the server's msg is shown.
                if (it.code == 1 && it.data != null) {
                    // Counted before the download, so a download that later fails has still used
                    // it up.
                    countFreeUse(activity)
                    download(activity, it.data, hintView, typeName, handleType, redownView)
                } else {
                    hintView.text = "转换失败：${it.msg}，点击联系客服"
                }
            }, { hintView.text = "转换失败，点击联系客服" }))
    }

    /** A finished conversion of a non-member uses up one of the guest's or the user's free uses. */
    fun countFreeUse(ctx: Context) {
        if (isMember()) return
        val prefs = Prefs(ctx)
        // Example: with a limit of 3 and a count of 2, hasFreeUse allows one more. This call
        // raises the count to 3, after which hasFreeUse refuses a non-member.
        prefs.putInt(freeUseKey(), prefs.getInt(freeUseKey(), 0) + 1)
    }

    /** Whether one more conversion is allowed: always for a member, else while free uses last, as PdfToImageActivity checks. */
    fun hasFreeUse(ctx: Context) = isMember() || (Prefs(ctx).getInt(freeUseKey(), 0) <
        (if (App.getInstance().token.isEmpty()) App.guestFreeTimes else App.userFreeTimes) && App.usedCount <= App.guestFreeTimes - 1)

    private fun isMember() = App.getInstance().token.isNotEmpty() && App.isVip == "1"

    /**
     * Guests and logged-in users count under separate keys, chosen by whether the token is empty.
     */
    private fun freeUseKey() = if (App.getInstance().token.isEmpty()) "youkecishu" else "usercishu"

    private fun download(
        activity: Activity, result: ConvertBean.Data, hintView: TextView, typeName: String, handleType: String, redownView: TextView
    ) {
        hintView.text = "正在下载..."
        redownView.visibility = View.GONE
        tasks.add(fetch(result.url, File(App.rootDir))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hintView.text = "转换成功，已保存到：${it.path}"
                // Fire-and-forget and kept outside tasks; its errors never reach the hint.
                ApiClient.get().upDownRecord("1", result.record_id).subscribeOn(Schedulers.io()).subscribe({}, NoOpErrorHandler())
                // An unpacked archive (browsed, with its folders) or a folder holding more than images opens in the file list.
                if (it.isDirectory && (handleType == "unzip" || it.listFiles()!!.any { f -> f.extension.uppercase() !in FileTypeManager.image.split('/') })) {
                    // Example: a folder with a.png and b.txt holds TXT, which is not an image
                    // extension, so it opens here. isFolder is false only for unzip results.
                    return@subscribe activity.startActivity(Intent(activity, UnZipListActivity::class.java).putExtra("path", it.path)
                        .putExtra("isFolder", handleType != "unzip").putExtra("isKey", true).putExtra("fileKey", fileKey).putExtra("handleType", handleType))
                }
                // An empty folder also lands here, because any() is false when there are no files.
                val intent = if (it.isDirectory) {
                    Intent(activity, ImageFolderYulanActivity::class.java).putExtra("handleType", handleType)
                } else {
                    Intent(activity, TbsWebviewActivity::class.java).putExtra("password", "")
                        .putExtra("title", typeName).putExtra("handleType", handleType)
                }
                activity.startActivity(intent.putExtra("path", it.path))
            }, {
                hintView.text = "下载失败，请点击重新下载"
                redownView.visibility = View.VISIBLE
                // The retry reuses this result, so it neither converts again nor counts another
                // use.
                redownView.setOnClickListener { download(activity, result, hintView, typeName, handleType, redownView) }
            }))
    }

    fun fetch(url: String, outDir: File): Observable<File> = ApiClient.get().download(url)
        .subscribeOn(Schedulers.io())
        .map { body ->
            outDir.mkdirs()
            // Takes the last URL segment, percent-decoded: ".../a%20b.zip" gives "a b.zip" and
            // then the folder "a b".
            val name = URLDecoder.decode(url.substringAfterLast('/'), "UTF-8")
            val file = File(outDir, name)
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            // The suffix test ignores case, so ".ZIP" is unpacked too.
            if (!name.endsWith(".zip", true)) return@map file
            val dir = File(outDir, name.dropLast(4))
            // A folder left by an earlier download of the same name is wiped first, so only this
            // archive's entries remain.
            dir.deleteRecursively()
            dir.mkdirs()
            ZipInputStream(file.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val out = File(dir, entry.name)
                    if (entry.isDirectory) out.mkdirs() else out.apply { parentFile!!.mkdirs() }.outputStream().use { zip.copyTo(it) }
                }
            }
            // The archive itself is removed, so the caller gets the folder and no zip.
            file.delete()
            dir
        }

    fun release() = tasks.clear()

    companion object {
        private val instance = ConvertManager()
        @JvmStatic fun getInstance() = instance

        /** The conversion host's path for each function type; a type without one is refused by the host. */
        private val API_PATHS = mapOf("imagecompress" to "/img/compress", "videocompress" to "/video/compress", "pdftoimage" to "/doc/pdf2img",
            "pdfgetimage" to "/pdf/extractimage", "pdfrotate" to "/pdf/pdfrotate", "wordtoimage" to "/doc/word2img",
            "ppttoimage" to "/doc/ppt2img", "exceltoimage" to "/doc/excel2img", "unzip" to "/file/unzip")

        // Unknown types map to "", which convert appends to the host as is.
        @JvmStatic fun apiPath(type: String) = API_PATHS[type] ?: ""
    }
}
