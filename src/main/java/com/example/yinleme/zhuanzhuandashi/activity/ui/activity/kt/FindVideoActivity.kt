/*
 * Lists the device's videos for selection and sends the chosen ones to batch compression. onCreate
 * wires the buttons and requests the member quota. It then loads videos at once, or after the
 * storage permission is granted. Loading scans and groups files on a worker thread, then fills two
 * things on the UI thread: the flat videos list, which selection reads, and the adapter's day
 * groups. The public getters and updateSelectedCount expose the selection, the fixed cap and the
 * member cap to other code.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.ApiClient
import unnamed.CommonUtils
import unnamed.ToastUtil

/**
 * The device's videos grouped by day; the checked ones go to PiLiangActivity for 视频压缩. The member cap is the
 * user's remaining allowance, -1 until loaded.
 */
class FindVideoActivity : BaseActivity<Any>() {
    /**
     * Every found video, newest first. Selection is read from each bean's isCheck flag here, not
     * from the adapter's groups.
     */
    private val videos = ArrayList<VideoFileBean>()
    private var memberMaxCount = -1
    private lateinit var confirm: TextView
    /**
     * Starts with an empty list; loadVideos sets its data once the scan finishes.
     */
    private val adapter = VideoTitleAdapter(this, ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_video)
        confirm = findViewById(R.id.activity_find_video_ok)
        confirm.setOnClickListener { handOn() }
        findViewById<View>(R.id.activity_find_video_back).setOnClickListener { finish() }
        val rv = findViewById<RecyclerView>(R.id.activity_find_video_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        refreshMemberInfo()
        // Only the first entry of requiredPermissions (read storage) is checked;
        // onRequestPermissionsResult loads the videos after a grant.
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) loadVideos()
        else CommonUtils.requestPermissions(this, requiredPermissions)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any request code is accepted; an empty result array or a denial loads nothing.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) loadVideos()
    }

    private fun loadVideos() {
        Thread {
            // The list is sorted newest first before grouping, and groupBy keeps keys in
            // first-seen order, so days also come out newest first. For example, files from day B,
            // day A and day B (B later) sort to B, B, A and give two groups, B then A.
            val found = CommonUtils.getVideoFiles().sortedByDescending { File(it.getPath()).lastModified() }
            // The formatter is created inside the worker thread and used only by it.
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val groups = found.groupBy { day.format(File(it.getPath()).lastModified()) }
                .map { (d, list) -> VideoFileBean2().apply { setData(d); setList(list) } }
            // The videos list and the adapter are changed only here, on the UI thread, where click
            // handlers also read them.
            runOnUiThread {
                videos.addAll(found)
                adapter.setNewData(groups)
                // The empty-state hint is visible only when no video was found.
                findViewById<TextView>(R.id.activity_find_video_hint).visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
            }
        }.start()
    }

    /**
     * Checked videos, in list order (newest first).
     */
    fun getSelectedFiles(): List<VideoFileBean> = videos.filter { it.isCheck }

    fun getSelectedCount(): Int = getSelectedFiles().size

    /**
     * A fixed cap of 9 selected files, separate from the member cap.
     */
    fun getMaxSelectCount(): Int = 9

    /**
     * -1 until refreshMemberInfo delivers a value; it stays -1 if no value ever arrives.
     */
    fun getMemberMaxCount(): Int = memberMaxCount

    fun updateSelectedCount(count: Int) {
        // For example, 3 selected shows 确定(3).
        confirm.text = "确定($count)"
    }

    /**
     * showTipDialog renders the message as HTML, so <br /> breaks the line. Neither button has an
     * action here.
     */
    fun showMemberLimit(cap: Int, files: List<VideoFileBean>) =
        showTipDialog("您的会员套餐本期还可处理${cap}个文件,<br />已选择${files.size}个。", null, null)

    /** The member's package sets the App limits; the cap is App.fileLimitNum less the member's file count; it stays as it was when either request fails. */
    fun refreshMemberInfo() {
        // A failed userInfo call is turned into a bean by AuthErrorMapper, so the chain goes on to
        // the file count.
        ApiClient.get().userInfo(app.token).onErrorReturn { AuthErrorMapper().invoke(it) }
            .flatMap { user ->
                if (user.code == 1) user.data?.takeIf { it.isvip == "1" }?.vip?.package_auth?.let(App::setPackage)
                ApiClient.get().fileCount(app.uid, "0", "0", "1", "1").onErrorReturn { FileCountOnErrorMapper().invoke(it) }
                    .filter { user.code == 1 && it.code == 1 }.map { maxOf(App.fileLimitNum - it.data, 0) }
            }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { memberMaxCount = it }
    }

    private fun handOn() {
        val chosen = getSelectedFiles()
        // With nothing checked the user gets a toast and no screen opens.
        if (chosen.isEmpty()) {
            ToastUtil.show("请选择视频!")
            return
        }
        // Each video is read from disk again into a FileInForBean; origin is the parent folder's
        // name, null when there is no parent.
        val beans = chosen.map {
            val f = File(it.getPath())
            FileInForBean().apply { path = f.path; name = f.name; time = f.lastModified(); size = f.length(); origin = f.parentFile?.name }
        }
        // The beans travel as JSON in data. PiLiangActivity parses them as an array. It uses type
        // videocompress for the API path and the title 视频压缩 to skip the extra form fields.
        startActivity(Intent(this, PiLiangActivity::class.java).putExtra("data", Gson().toJson(beans))
            .putExtra("type", "videocompress").putExtra("title", "视频压缩"))
    }
}
