/*
 * Works through a queue of files one at a time. startNextTask picks the first waiting row and
 * fetches the service address, which goes to UploadCallback. uploadFile posts a file, downloads
 * the result and reports the record. Each row's status and progress change through setStatus,
 * which redraws the row at its mindex, so onFileListChanged must renumber the rows after any
 * change. processing, current and task together mark the one job in flight; taskEnded clears them
 * and pulls the next row. Outputs are kept in results for preview and sharing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.IOException
import unnamed.ApiClient
import unnamed.ConvertManager
import unnamed.LoginUtil
import unnamed.Md5Util

/**
 * Batch conversion: the checked files (`data` JSON, `type`, `title`) run one at a time through PiLiangAdapter's statuses,
 * under the single-file conversion's limits for non-members: the free page cap, and the free uses (then the purchase page).
 */
class PiLiangActivity : BaseActivity<Any>() {
    /**
     * Parsed from the data extra and handed to PiLiangAdapter as this same list object.
     */
    private var files: MutableList<FileInForBean> = ArrayList()
    private var adapter: PiLiangAdapter? = null
    private var functionName = ""
    private var type = ""
    private var recordId = ""
    /**
     * Guards startNextTask so only one file is in flight at a time; it is set before the address
     * request and cleared in taskEnded.
     */
    private var processing = false
    /**
     * The row being worked on; onFileListChanged checks it against the list to notice that it was
     * removed.
     */
    private var current: FileInForBean? = null
    private var task: Disposable? = null
    /**
     * Output per row, keyed by the bean itself. output() falls back to the source file for rows
     * without an entry.
     */
    private val results = HashMap<FileInForBean, File>()
    private lateinit var rv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pi_liang)
        functionName = (intent.getStringExtra("title") as String?).toString()
        type = (intent.getStringExtra("type") as String?).toString()
        // Read as an array and copied into the mutable list that getFileList exposes.
        files = Gson().fromJson(intent.getStringExtra("data"), Array<FileInForBean>::class.java).toMutableList()
        findViewById<TextView>(R.id.activity_pi_liang_title).text = functionName
        findViewById<View>(R.id.activity_pi_liang_back).setOnClickListener { finish() }
        rv = findViewById(R.id.activity_pi_liang_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.recycledViewPool.setMaxRecycledViews(0, 0) // PiLiangAdapter resets few views, so rows bind on fresh views
        adapter = PiLiangAdapter(this, files)
        rv.adapter = adapter
        // Numbers the rows before the first run, so setStatus notifies the right positions.
        onFileListChanged()
        startNextTask()
    }

    fun getFunctionName(): String = functionName

    fun getHandleType(): String = type

    fun getFileList(): MutableList<FileInForBean> = files

    fun getListAdapter(): PiLiangAdapter? = adapter

    fun getRecordId(): String = recordId

    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    /**
     * Disposing drops the pending request, so neither of its callbacks runs and taskEnded is never
     * reached. Callers must reset processing themselves, as onFileListChanged does.
     */
    fun cancelCurrentTask() {
        task?.dispose()
        task = null
        current = null
    }

    /** Rows are renumbered; a removed row that was being checked stops and the next one starts. */
    fun onFileListChanged() {
        // mindex is the row's adapter position. When the second of three rows is removed, the
        // third one goes from 2 to 1.
        files.forEachIndexed { i, f -> f.mindex = i }
        if (current != null && current !in files) {
            cancelCurrentTask()
            processing = false
            startNextTask()
        }
    }

    fun startNextTask() {
        if (processing) return
        // Only status 0 rows are picked. Done (2) and failed (-1) rows are never picked again, so
        // the run ends when none is waiting.
        val item = files.firstOrNull { it.status == 0 } ?: return
        // startConvert opens OpenVipActivity. processing stays false, so a later call checks the
        // free uses again.
        if (!ConvertManager.getInstance().hasFreeUse(this)) return startConvert(type) // the rows left wait
        processing = true
        current = item
        // Cleared so that a record id left from the previous file is not reported for this one.
        recordId = ""
        // Status 5 at progress 0 marks the row as started before any reply.
        setStatus(item, 5, 0)
        task = ApiClient.get().serviceAddress().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ UploadCallback(item, this, type, rv).invoke(it) }, {
                // A failed address request is logged, the row is marked failed, and the queue
                // moves on.
                ServiceErrorLogger().invoke(it)
                handleUploadFailure(rv, item)
            })
    }

    /**
     * Must run on the main thread because of notifyItemChanged; writeTo reaches it through
     * runOnUiThread.
     */
    private fun setStatus(item: FileInForBean, status: Int, progress: Int) {
        item.status = status
        item.progress = progress
        adapter?.notifyItemChanged(item.mindex)
    }

    /** Posts the file with PdfToImageActivity.buildMultipartBody's fields, then fetches the result. */
    fun uploadFile(addr: ServiceAddressBean, item: FileInForBean, type: String, view: View) {
        val file = File(item.path)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("userid", app.userId)
            .addFormDataPart("AppSecret", addr.data.appSecret)
            .addFormDataPart("serverid", addr.data.serverid)
            .addFormDataPart("file_key", Md5Util.md5((1..20).joinToString("") { (0..9).random().toString() }))
        // For a function that needs VIP, a non-member sends App.freePageLimit as page_value, which
        // caps the pages handled.
        if (LoginUtil.needVip(this) && App.isVip == "0") builder.addFormDataPart("page_value", App.freePageLimit.toString())
        // The title picks the fields: 图片压缩 adds quality 60, 视频压缩 adds none, and every other
        // function gets the document fields. data_format is 90 for pdfrotate, png for pdftoimage
        // and jpg otherwise.
        when (functionName) {
            "图片压缩" -> builder.addFormDataPart("quality", "60")
            "视频压缩" -> {}
            else -> mapOf("data_format" to (if (type == "pdfrotate") "90" else if (type == "pdftoimage") "png" else "jpg"),
                "page_type" to "all", "page_value" to "", "merge_all" to "0", "data_quality" to "100", "password" to "")
                .forEach { (k, v) -> builder.addFormDataPart(k, v) }
        }
        // The body streams the file from disk as the request is written; contentLength declares
        // its size in advance.
        builder.addFormDataPart("file", file.name, object : RequestBody() {
            override fun contentType() = MediaType.parse("application/octet-stream")
            override fun contentLength() = file.length()
            override fun writeTo(sink: BufferedSink) {
                Okio.source(file).use { sink.writeAll(it) }
                // Runs on the IO thread after the whole file is written, so the move to status 3
                // at 50% is posted to the UI thread.
                runOnUiThread { setStatus(item, 3, 50) }
            }
        })
        // The URL is the server's base url plus the function's path from ConvertManager.apiPath.
        task = ApiClient.get().convert(addr.data.url + ConvertManager.apiPath(type), builder.build())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A reply without code 1 or without data becomes an error, which ends in
                // handleUploadFailure.
                if (it.code != 1 || it.data == null) throw IOException(it.msg)
                recordId = it.data.record_id.toString()
                setStatus(item, 4, 80)
                // The result is downloaded into App.rootDir, which is created first; fetch
                // subscribes on IO.
                ConvertManager.getInstance().fetch(it.data.url, File(App.rootDir).apply { mkdirs() }).subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                results[item] = it
                // walk covers a result folder and all its files, so newSize sums every page file;
                // for a plain file it is just that file's length.
                item.newSize = it.walk().filter { f -> f.isFile }.sumOf { f -> f.length() }
                setStatus(item, 2, 100)
                // A free use is counted only after a success; failures use none.
                ConvertManager.getInstance().countFreeUse(this)
                // Reports status 1 for the record id from the server's reply.
                updateDownloadRecord("1", recordId)
                taskEnded()
            }, { handleUploadFailure(view, item) })
    }

    /**
     * Status -1 at progress 0 marks the failure; the queue then moves on, so one failed file does
     * not stop the rest.
     */
    fun handleUploadFailure(view: View, item: FileInForBean) {
        setStatus(item, -1, 0)
        taskEnded()
    }

    /**
     * The in-flight state must be cleared before startNextTask, which returns at once while
     * processing is true.
     */
    private fun taskEnded() {
        task = null
        current = null
        processing = false
        startNextTask()
    }

    fun updateDownloadRecord(status: String, recordId: String) {
        // The update is logged either way, and an error is mapped to a bean, so nothing reaches
        // subscribe as an error.
        ApiClient.get().upDownRecord(status, recordId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext { UpdateSuccessLogger(it) }
            .doOnError { UpdateFailureLogger(it) }
            .onErrorReturn { ErrorToBeanMapper(it) }
            .subscribe()
    }

    private fun output(item: FileInForBean) = results[item] ?: File(item.path)

    /**
     * The authority is the package name plus .fileprovider, and it must match the FileProvider the
     * app declares.
     */
    private fun uri(file: File) = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)

    private fun mediaType() = if (functionName == "视频压缩") "video/*" else "image/*"

    /**
     * A folder result is shared as all its files, sorted, with ACTION_SEND_MULTIPLE; a single file
     * uses ACTION_SEND. The read grant lets the receiving app open the content URIs.
     */
    private fun share(file: File, mime: String) = startActivity(Intent.createChooser((if (file.isDirectory)
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(file.listFiles()!!.sorted().map(::uri)))
        else Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri(file))).setType(mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "分享"))

    fun previewFile(item: FileInForBean) {
        // Compression results open in an outside viewer; other results go to
        // ImageFolderYulanActivity for a folder and TbsWebviewActivity for a file.
        if (functionName == "图片压缩" || functionName == "视频压缩") {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW).setDataAndType(uri(output(item)), mediaType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "预览"))
        } else {
            val out = output(item)
            startActivity(Intent(this, if (out.isDirectory) ImageFolderYulanActivity::class.java else TbsWebviewActivity::class.java)
                .putExtra("path", out.path).putExtra("password", "").putExtra("title", functionName).putExtra("handleType", type))
        }
    }

    fun shareFile(item: FileInForBean) = share(output(item), "*/*")

    fun shareCompressedFile(item: FileInForBean) = share(output(item), mediaType())

    /** Back from OpenVipActivity (30021): the rows redraw their VIP badges. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 30021) adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops an upload or download still running when the screen closes.
        task?.dispose()
    }
}
