/*
 * Lets the user browse the folder named by the "path" extra as a sorted list, with a breadcrumb
 * bar of its ancestors, and open, share, delete or save what it holds. onCreate reads the extras,
 * fills fileList from the starting folder and wires two BaseQuickAdapter instances, one for the
 * crumbs in pathList and one for the rows in fileList. Both navigation handlers rewrite rootFile,
 * currentPath, fileList and pathList together, push the lists into the adapters and then call
 * updateEmptyView. isEditMode, toggled by the edit button, switches rows from opening files to
 * checkbox selection, which onDeleteClick acts on. Saving and sharing are gated on App.isVip being
 * "1"; otherwise OpenVipActivity is started with handleType, and onResume refreshes the VIP badges
 * when the screen comes back.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileSelectBean
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.example.yinleme.zhuanzhuandashi.bean.PathBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList

import unnamed.CommonPresenter
import unnamed.DensityUtil
import unnamed.FileTypeManager
import unnamed.FileUtil
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.MyUtils
import unnamed.RetrofitManager
import unnamed.SdCardUtil
import unnamed.TimeUtil
import unnamed.ToastUtil

/**
 * 解压文件列表
 */
class UnZipListActivity : BaseActivity<CommonPresenter>() {

    /**
     * Adapter of the file rows; it is built on fileList, and navigation clears and refills that
     * same list before passing it to setNewData.
     */
    var fileAdapter: BaseQuickAdapter<FileSelectBean, BaseViewHolder>? = null
    /**
     * The folder whose children are listed; both navigation handlers change it, always together
     * with currentPath.
     */
    var rootFile: File? = null//当前目录文件
    /**
     * When true, rows show checkboxes instead of share buttons and row taps do nothing; only
     * onEditClick changes it.
     */
    var isEditMode = false //是否是编辑模式
    /**
     * Read from the "isKey" extra; when true, onCreate reads fileKey and calls uploadRecord once.
     */
    private var isKey = false //是否携带fileKey
    /**
     * When set, onCreate hides the breadcrumb bar and the edit button and shows the save button.
     */
    private var isFolder = false //判断是否是文件夹
    /**
     * Start path from the intent; unlike currentPath it is never reassigned, so fileName and
     * saveToDcim always refer to the item the screen was opened with.
     */
    private var path: String = ""
    private var fileKey: String = ""
    private var fileName: String = ""
    /**
     * Forwarded unchanged to OpenVipActivity and to the image preview.
     */
    var handleType: String = ""
    private var placeholderList: MutableList<Any> = mutableListOf()

    //文件列表
    var fileList: MutableList<FileSelectBean> = mutableListOf()


    //****************头部路径*******************
    var pathList: MutableList<PathBean> = mutableListOf()
    /**
     * Adapter of the breadcrumb bar; each crumb is one PathBean from MyUtils.getPathList, and the
     * last crumb stands for currentPath.
     */
    var pathAdapter: BaseQuickAdapter<PathBean, BaseViewHolder>? = null
    /**
     * Absolute path of the listed folder; the breadcrumb click climbs up from it, so it must
     * change whenever rootFile changes.
     */
    var currentPath = ""


    override fun createPresenter(): CommonPresenter {
        return CommonPresenter()
    }


    /**
     * Back always closes the screen instead of climbing to the parent folder; climbing is done
     * through the breadcrumb bar.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_zip_list)
        // Sizes the spacer view to the status bar height so the content starts below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        // The cast keeps a missing extra nullable, and toString() then turns null into the text
        // "null" instead of throwing.
        path = (intent.getStringExtra("path") as String?).toString()
        isKey = intent.getBooleanExtra("isKey", false)
        isFolder = intent.getBooleanExtra("isFolder", false)
        handleType = (intent.getStringExtra("handleType") as String?).toString()
        findViewById<ImageView>(R.id.activity_un_zip_list_back).setOnClickListener { v ->
            onBackClick(v)
        }
        // The record is sent once per creation, with type "3", and only when the caller passed a
        // key.
        if (isKey) {
            fileKey = (intent.getStringExtra("fileKey") as String?).toString()
            uploadRecord("3", fileKey)
        }
        // Only changes view visibility; the list below is filled the same way whether or not this
        // flag is set.
        if (isFolder) {
            findViewById<RecyclerView>(R.id.activity_un_zip_list_path).visibility = View.GONE
            findViewById<TextView>(R.id.activity_un_zip_list_edit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_un_zip_list_save).visibility = View.VISIBLE
        }
        // Derived from path, not currentPath, so it names the starting item even after the user
        // navigates; saveToDcim uses it as the target name.
        fileName = MyUtils.getUrlFileName(path)
        LogUtil.d("fileNamefileName:" + fileName)
        findViewById<LinearLayout>(R.id.activity_un_zip_list_save).setOnClickListener { v ->
            onSaveClick(v)
        }
        findViewById<LinearLayout>(R.id.activity_un_zip_list_fenxiang).setOnClickListener { v ->
            onShareClick(v)
        }

        //获取根目录
        currentPath = path//进来后开始的根目录使最开始的目录
        // Built before pathAdapter is created, so the adapter starts out with the crumbs of the
        // start folder.
        pathList = MyUtils.getPathList(currentPath)//这个时候需要出现路径导航了
        rootFile = File(path)
        // A missing path and a plain file both end in the same toast with fileList left empty;
        // updateEmptyView is not called in those cases, so the empty-state view keeps its layout
        // default.
        if (rootFile!!.exists()) {
            if (rootFile!!.isDirectory) {
                val fileArray = rootFile!!.listFiles() //获取所有的文件夹个文件
                // sorted() uses the natural ordering of File, which compares path names, so the
                // listing is alphabetical by path with folders and files mixed.
                for ((index, file) in fileArray!!.sorted().withIndex()) {
                    var fileSelectBean = FileSelectBean()
                    fileSelectBean.file = file
                    fileSelectBean.isIscheck = false //存入子文件到数据中
                    fileList.add(fileSelectBean)
                }

                updateEmptyView()
            } else {
                ToastUtil.show("文件不存在!")
            }
        } else {
            ToastUtil.show("文件不存在!")
        }

        // 路径导航
        val mLayoutManager = LinearLayoutManager(this)
        // mLayoutManager lays the file rows out vertically; mLayoutManager2 lays the crumbs out in
        // one horizontal row.
        var mLayoutManager2 = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )
        findViewById<RecyclerView>(R.id.activity_un_zip_list_path).layoutManager = mLayoutManager2
        //创建自定义的分割线
        findViewById<RecyclerView>(R.id.activity_un_zip_list_path).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                DensityUtil.dp2px(8f),
                ContextCompat.getColor(this, R.color.white)
            )
        )
        pathAdapter =
            object : BaseQuickAdapter<PathBean, BaseViewHolder>(R.layout.item_path_list, pathList) {
                // Worked example: if the crumbs for /A/B/C/D are [A, B, C, D] and B at adapter
                // position 1 is tapped, the loop climbs 4 - 1 - 1 = 2 parents, from /A/B/C/D to
                // /A/B. Tapping the last crumb climbs zero times and just reloads the current
                // folder.
                fun onPathItemClick(v: View?) {
                    // The crumb's folder lies as many levels above the listed one as crumbs follow it.
                    var folder = File(currentPath)
                    repeat(pathList.size - 1 - findViewById<RecyclerView>(R.id.activity_un_zip_list_path).getChildAdapterPosition(v!!)) { folder = folder.parentFile!! }
                    rootFile = folder
                    currentPath = folder.absolutePath
                    // The new folder's children, its crumbs and the empty view are refreshed in
                    // that order; pathList is rebuilt from currentPath so the crumbs always end at
                    // the folder just listed.
                    fileList.clear()
                    // Rows are rebuilt as new FileSelectBean objects, so no checkbox state carries
                    // over from the previous folder.
                    folder.listFiles()!!.sorted().mapTo(fileList) { FileSelectBean().apply { file = it } }
                    fileAdapter?.setNewData(fileList)
                    pathList = MyUtils.getPathList(currentPath)
                    // Called on the crumb adapter itself, since onPathItemClick is a member of
                    // that adapter.
                    setNewData(pathList)
                    updateEmptyView()
                }

                override fun convert(holder: BaseViewHolder?, pathBean: PathBean?) {
                    var path_list_arrows = holder?.getView<ImageView>(R.id.item_path_list_arrows)
                    var path_list_title = holder?.getView<TextView>(R.id.item_path_list_title)
                    path_list_title?.text = pathBean?.title
                    //如果匹配到最后一项则需要隐藏右边的箭头
                    if (holder?.layoutPosition == pathList.size - 1) {
                        path_list_arrows?.visibility = View.GONE
                        path_list_title?.setTextColor(Color.parseColor("#202020"))
                    } else {
                        path_list_arrows?.visibility = View.VISIBLE
                        path_list_title?.setTextColor(Color.parseColor("#3D77F8"))
                    }

                    // The adapter position is looked up from the clicked view at click time, so a
                    // recycled row still maps to the crumb it currently shows.
                    holder?.itemView?.setOnClickListener { v ->
                        onPathItemClick(v)
                    }
                }
            }

        findViewById<RecyclerView>(R.id.activity_un_zip_list_path).adapter = pathAdapter

        findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).layoutManager = mLayoutManager
        //创建自定义的分割线
        findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                DensityUtil.dp2px(1f),
                ContextCompat.getColor(applicationContext, R.color.theme_bg)
            )
        )

        //文件列表
        fileAdapter =
            object : BaseQuickAdapter<FileSelectBean, BaseViewHolder>(R.layout.item_files_list1, fileList) {
                // Row tap handler: in edit mode it returns at once, so a selection in progress is
                // not replaced by another folder's listing; folders are entered in place and files
                // are opened by type.
                fun onFileItemClick(
                    activity: UnZipListActivity,
                    pathBean: FileSelectBean?,
                    v: View
                ) {
                    if (activity!!.isEditMode) {
                        return
                    }
                    //如果文件是文件夹就进入刷新数据
                    if (pathBean?.file?.isDirectory!!) {
                        // Entering a folder updates rootFile, currentPath, fileList and pathList
                        // together, as onPathItemClick does, then refreshes both adapters and the
                        // empty view.
                        activity!!.rootFile = pathBean.file
                        activity!!.currentPath = pathBean?.file?.absolutePath!!
                        activity!!.fileList.clear()
                        val currentFiles = activity!!.rootFile!!.listFiles()
                        for ((index, file) in currentFiles.sorted().withIndex()) {
                            var fileSelectBean = FileSelectBean()
                            fileSelectBean.file = file
                            fileSelectBean.isIscheck = false //存入子文件到数据中
                            activity!!.fileList.add(fileSelectBean)
                        }
                        fileAdapter?.setNewData(activity!!.fileList)
                        activity!!.pathList = MyUtils.getPathList(pathBean?.file?.absolutePath!!)
                        pathAdapter?.setNewData(activity!!.pathList)
                        activity!!.updateEmptyView()
                    } else {
                        // Types are matched case-insensitively by testing whether the uppercased
                        // type list text contains the uppercased extension; images open in the
                        // preview, videos in VideoYuLanActivity, html only shows a hint, and
                        // anything else goes to MyUtils.openFile.
                        if (FileTypeManager.image.uppercase()
                                .contains(MyUtils.getFileType(pathBean?.file!!.name).uppercase())
                        ) {
                            activity!!.openImagePreview(pathBean?.file!!.absolutePath)
                        } else if (FileTypeManager.video.uppercase().contains(
                                MyUtils.getFileType(pathBean?.file!!.name).uppercase()
                            )
                        ) {
                            var intent_yuLan = Intent(activity!!, VideoYuLanActivity::class.java)
                            intent_yuLan.putExtra("path", pathBean?.file!!.absolutePath)
                            activity.startActivity(intent_yuLan)
                        } else if (MyUtils.getFileType(pathBean?.file!!.absolutePath).uppercase().contains("html".uppercase())) {
                            ToastUtil.show("请长按复制到浏览器打开!")
                        } else {
                            MyUtils.openFile(activity!!, File(pathBean?.file!!.absolutePath))
                        }
                    }
                }

                // Stores the checkbox state in the row's bean only when the user's finger made the
                // change; setting isChecked in convert on a recycled row would otherwise fire the
                // listener still attached for that row's previous item and overwrite that older
                // bean.
                fun onEditCheckChanged(pathBean: FileSelectBean?, buttonView: CompoundButton?, isChecked: Boolean) {
                    if (buttonView?.isPressed==true) {//此处注意！！用手点击才满足条件
                        pathBean?.run {
                            pathBean.isIscheck = isChecked
                        }
                    }
                }

                // Shares one row's file with ACTION_SEND when App.isVip is "1"; otherwise opens
                // OpenVipActivity with handleType, the same gate used by saveToDcim and
                // shareFiles.
                fun onShareItemClick(activity: UnZipListActivity, pathBean: FileSelectBean?, v: View) {
                    if (App.isVip == "1") {//vip
                        // Reads this app's own package name, which forms the FileProvider
                        // authority "<package>.fileprovider".
                        val packageName = activity!!.packageManager.getPackageInfo(
                            activity!!.packageName,
                            0
                        ).packageName
                        val intentShare = Intent(Intent.ACTION_SEND)
                        val fileUri: Uri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(
                                activity!!,
                                "$packageName.fileprovider",
                                File(pathBean?.file!!.absolutePath)
                            )
                        } else {
                            fileUri = Uri.fromFile(File(pathBean?.file!!.absolutePath))
                        }
                        intentShare.putExtra(Intent.EXTRA_STREAM, fileUri)
                        // The MIME type comes from the file name so receiving apps can filter on
                        // it.
                        intentShare.type = FileTypeManager.getInstance().getMimeType(pathBean?.file!!.name)
                        activity.startActivity(
                            Intent.createChooser(
                                intentShare,
                                "分享" + pathBean?.file!!.name + "到"
                            )
                        )
                    } else {
                        val openVipIntent = Intent(activity!!, OpenVipActivity::class.java)
                        openVipIntent.putExtra("handleType", activity!!.handleType)
                        activity.startActivity(openVipIntent)
                    }
                }

                fun onFileItemLongClick(pathBean: FileSelectBean?, activity: UnZipListActivity, v: View): Boolean {
                    //如果是html就直接复制链接
                    if (MyUtils.getFileType(pathBean?.file!!.absolutePath).uppercase()
                            .contains("html".uppercase())
                    ) {
                        MyUtils.copyText("file://" + pathBean?.file!!.absolutePath)
                    }
                    return true
                }

                // Binds one recycled row, so every visibility, text and image is set on each
                // branch instead of relying on the layout defaults.
                override fun convert(holder: BaseViewHolder?, pathBean: FileSelectBean?) {
                    holder?.setText(R.id.item_files_list1_name, pathBean?.file?.name)
                    // Shows lastModified as year-month-day hour:minute.
                    val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    var time = TimeUtil.millisToString(pathBean?.file?.lastModified()!!, df)
                    var item_files_list1_check =
                        holder?.getView<CheckBox>(R.id.item_files_list1_check)
                    var item_files_list1_fenxiang =
                        holder?.getView<RelativeLayout>(R.id.item_files_list1_fenxiang)
                    var item_files_list1_image = holder?.getView<ImageView>(R.id.item_files_list1_image)
                    var item_files_list1_fenxiang_vip =
                        holder?.getView<ImageView>(R.id.item_files_list1_fenxiang_vip)
                    holder?.setText(R.id.item_files_list1_time, time)
                    //禁用滑动删除
                    holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)!!.setSwipeEnable(false)
                    holder?.setText(
                        R.id.item_files_list1_size,
                        MyUtils.formatFileSize(pathBean?.file!!.length())
                    )
                    var number = holder?.getView<TextView>(R.id.item_files_list1_number)
                    // Set before this bind's listener is attached below; any callback this
                    // triggers is ignored by onEditCheckChanged because the box is not pressed.
                    item_files_list1_check?.isChecked = pathBean?.isIscheck!!
                    // Folders show their child count, such as "12项", and no share button; files
                    // show the share button plus a VIP badge that is hidden only for VIP users.
                    if (pathBean?.file!!.isDirectory) {//是文件夹
                        item_files_list1_fenxiang_vip!!.visibility = View.GONE //vip标识图
                        item_files_list1_fenxiang!!.visibility = View.GONE
                        number?.visibility = View.VISIBLE
                        number?.text = pathBean?.file?.listFiles()?.size.toString() + "项"
                        holder?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(
                            ContextCompat.getDrawable(this@UnZipListActivity, R.drawable.wenjianjia)
                        )
                    } else {//是文件
                        // Image files get a thumbnail of the file itself with R.drawable.jpg as
                        // placeholder; other files get a type icon that FileTypeManager picks by
                        // extension.
                        if (FileTypeManager.image.uppercase().contains(
                                MyUtils.getFileType(MyUtils.getUrlFileName(pathBean?.file!!.absolutePath))
                                    .uppercase()
                            )
                        ) {//判断是否是图片
                            if (App.isVip == "1") {//vip
                                item_files_list1_fenxiang_vip!!.visibility = View.GONE
                            } else {
                                item_files_list1_fenxiang_vip!!.visibility = View.VISIBLE
                            }
                            item_files_list1_fenxiang!!.visibility = View.VISIBLE
                            number?.visibility = View.GONE
                            ImageLoader.load(
                                pathBean?.file!!,
                                item_files_list1_image,
                                R.drawable.jpg
                            )
                        } else {
                            if (App.isVip == "1") {//vip
                                item_files_list1_fenxiang_vip!!.visibility = View.GONE
                            } else {
                                item_files_list1_fenxiang_vip!!.visibility = View.VISIBLE
                            }
                            item_files_list1_fenxiang!!.visibility = View.VISIBLE
                            number?.visibility = View.GONE
                            holder?.getView<ImageView>(R.id.item_files_list1_image)?.let { its ->
                                its.setImageDrawable(
                                    FileTypeManager.getInstance().getFileIcon(
                                        this@UnZipListActivity,
                                        MyUtils.getFileType(pathBean?.file!!.name),
                                        1
                                    )
                                )
                            }
                        }
                    }

                    //判断是否是编辑模式
                    if (isEditMode) {
                        // Runs after the type branches so edit mode can hide the share button they
                        // showed; outside edit mode the share button keeps whatever those branches
                        // chose.
                        item_files_list1_check?.visibility = View.VISIBLE
                        item_files_list1_fenxiang?.visibility = View.GONE
                    } else {
                        item_files_list1_check?.visibility = View.GONE
                    }


                    // Listeners are reattached on every bind so they capture this row's bean, not
                    // the one the recycled view showed before.
                    item_files_list1_fenxiang?.setOnClickListener { v ->
                        onShareItemClick(this@UnZipListActivity, pathBean, v)
                    }
                    item_files_list1_check?.setOnCheckedChangeListener{
                        buttonView,isChecked ->  onEditCheckChanged(pathBean,buttonView,isChecked)
                    }

                    holder?.getView<LinearLayout>(R.id.item_files_list1_layout)
                        ?.setOnClickListener { v ->
                            onFileItemClick(this@UnZipListActivity, pathBean, v)
                        }

                    holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnLongClickListener {
                        v ->  onFileItemLongClick(pathBean, this@UnZipListActivity, v)
                    }

                }
            }



        findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).adapter = fileAdapter

        findViewById<TextView>(R.id.activity_un_zip_list_edit).setOnClickListener { v ->
            onEditClick(v)
        }
        findViewById<TextView>(R.id.activity_un_zip_list_delete).setOnClickListener { v ->
            onDeleteClick(v)
        }

    }



    /**
     * 点击返回事件
     */
    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Also runs on return from OpenVipActivity; for a VIP user the rows are rebound so their
     * per-file badges disappear, and the two header badges are hidden.
     */
    override fun onResume() {
        super.onResume()
        if (App.isVip == "1") {
            fileAdapter?.notifyDataSetChanged()
            findViewById<ImageView>(R.id.activity_un_zip_list_save_vip).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_un_zip_list_fenxiang_vip).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.activity_un_zip_list_save_vip).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.activity_un_zip_list_fenxiang_vip).visibility = View.VISIBLE
        }
    }

    /**
     * Saves the start path, not the folder currently being browsed.
     */
    fun onSaveClick(v: View) {

        saveToDcim(path)
    }

    /**
     * 点击分享事件
     */
    fun onShareClick(v: View) {
        shareFiles()

    }

    /**
     * 点击编辑事件
     */
    fun onEditClick(v: View) {
        //判断文件列表是否是非编辑模式
        if (findViewById<TextView>(R.id.activity_un_zip_list_edit).text.toString() == "编辑") {//非编辑模式就要变成编辑模式
            // Edit mode is tracked by the button text, where "编辑" means not editing; switching on
            // shows the delete bar and its dividers and rebinds the rows with checkboxes.
            findViewById<TextView>(R.id.activity_un_zip_list_edit).text = "取消"
            findViewById<LinearLayout>(R.id.activity_un_zip_list_delete_layout).visibility =
                View.VISIBLE //删除布局出现
            findViewById<View>(R.id.activity_un_zip_list_delete_line).visibility =
                View.VISIBLE //顶部的分割线出现
            findViewById<View>(R.id.activity_un_zip_list_rv_line).visibility =
                View.VISIBLE //顶部的分割线出现
            isEditMode = true
            fileAdapter?.notifyDataSetChanged()
        } else {
            findViewById<LinearLayout>(R.id.activity_un_zip_list_delete_layout).visibility =
                View.GONE //删除布局消失
            findViewById<View>(R.id.activity_un_zip_list_delete_line).visibility =
                View.GONE //顶部的分割线消失
            findViewById<View>(R.id.activity_un_zip_list_rv_line).visibility =
                View.GONE //顶部的分割线消失
            findViewById<TextView>(R.id.activity_un_zip_list_edit).text = "编辑"
            isEditMode = false
            // Leaving edit mode clears every check, so the next edit session starts with nothing
            // selected.
            if (fileList.size > 0) {
                for ((index, its) in fileList.withIndex()) {
                    its.isIscheck = false
                }
            }
            fileAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Deletes the file or folder, with its contents, behind every checked row and removes that
     * row; the same toast is shown when the list is empty and when nothing is checked.
     */
    fun onDeleteClick(v: View) {

        //判断是否是文件
        if (fileList.size > 0) {
            //判断是否有选择文件
            var isXXuanze = false
            // This first pass only looks for any selection, so the toast case is decided before
            // anything is deleted.
            for ((index, its) in fileList.withIndex()) {
                if (its.isIscheck) {
                    isXXuanze = true
                }
            }
            if (isXXuanze) {
                // Removing through the iterator lets rows be dropped while walking the list
                // without a ConcurrentModificationException.
                val iterator = fileList.iterator()
                while (iterator.hasNext()) {
                    val its = iterator.next()
                    if (its.isIscheck) {
                        //先拿到文件地址
                        var file = its.file
                        LogUtil.d("filefile:" + file)
                        file.deleteRecursively()//删除文件
                        iterator.remove() //删除数据中的对象
                    }
                }
                // The breadcrumb bar is left alone because the current folder itself has not
                // changed.
                fileAdapter?.notifyDataSetChanged()
                updateEmptyView()
            } else {
                ToastUtil.show("没有选择文件!")
            }
        } else {
            ToastUtil.show("没有选择文件!")
        }
    }

    /**
     * 保存到DCIM文件夹
     */
    fun saveToDcim(path: String) {
        // Worked example: with fileName "a.zip" the target is <storage root>/DCIM/a.zip; if that
        // file already exists nothing is copied and the same success toast is shown, so a second
        // save never overwrites the first.
        if (App.isVip == "1") {//vip
            val newPaht = SdCardUtil.getRootPath() + "/DCIM/" + fileName
            if (File(newPaht).exists()) {
                ToastUtil.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下")
                return
            }
            LogUtil.d("newPaht===" + newPaht)
            FileUtil.copy(path, newPaht)
            // Asks MyUtils to make the copied file visible to the gallery.
            MyUtils.refreshGallery(this, newPaht)
            ToastUtil.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下")
        } else {
            val openVipIntent = Intent(this@UnZipListActivity, OpenVipActivity::class.java)
            openVipIntent.putExtra("handleType", handleType)
            startActivity(openVipIntent)
        }
    }

    /**
     * 预览图片
     */
    fun openImagePreview(path: String) {
        // The preview receives a JSON list holding one FolderFileBean and starts at index 0, so
        // only the tapped image is shown.
        val folderFileBean = FolderFileBean()
        val listFile: MutableList<FolderFileBean> = mutableListOf()
        folderFileBean.path = path
        listFile.add(folderFileBean)
        val intent = Intent(this@UnZipListActivity, ImageYuLan2Activity::class.java)
        intent.putExtra("data", Gson().toJson(listFile))
        intent.putExtra("pos", 0)
        intent.putExtra("handleType", handleType)
        startActivity(intent)
    }

    /**
     * 分享
     */
    fun shareFiles() {
        //如果只是一个文件的直接调用分享
        if (App.isVip == "1") {
            // With exactly one entry, a single ACTION_SEND is used. The MIME type and chooser
            // title come from that file's name.
            if (fileList.size == 1) {
                // Shares the whole current listing, not the checked rows; the package name forms
                // the FileProvider authority as in onShareItemClick.
                val packageName = packageManager.getPackageInfo(packageName, 0).packageName
                val intentShare = Intent(Intent.ACTION_SEND)
                var fileUri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(
                        this,
                        "$packageName.fileprovider",
                        fileList[0].file
                    )
                } else {
                    fileUri = Uri.fromFile(fileList[0].file)
                }
                //传入图片uri
                val arrayList: MutableList<String> = mutableListOf()
                arrayList.add(fileList[0].file.absolutePath)
                intentShare.putExtra(Intent.EXTRA_STREAM, fileUri)
                intentShare.type = FileTypeManager.getInstance().getMimeType(fileList[0].file.name)
                startActivity(Intent.createChooser(intentShare, "分享" + fileList[0].file.name + "到"))
            } else if (fileList.isNotEmpty()) {
                //如果有多个文件同时分享
                val packageName = packageManager.getPackageInfo(packageName, 0).packageName
                //点击分享----------------------------------------------------------------
                val intent = Intent(Intent.ACTION_SEND_MULTIPLE) // 设置intent的Action属性
                // 附件
                val arrayList = ArrayList<CharSequence>()
                val arrayList_file: ArrayList<Uri> = ArrayList()
                // Every entry of fileList, folders included, gets a URI; with an empty list
                // neither branch runs and nothing is shared.
                for (item in 0 until fileList.size) {
                    // EXTRA_TEXT gets the app title string once per shared file.
                    arrayList.add(getString(R.string.title_name))
                    val filepath = File(fileList[item].file.absolutePath)
                    var filepathuri: Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filepathuri = FileProvider.getUriForFile(
                            this,
                            "$packageName.fileprovider", filepath
                        )
                    } else {
                        filepathuri = Uri.fromFile(filepath)
                    }
                    arrayList_file.add(filepathuri)
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList_file)
                // 自己应用中方法，必须打开应用选择
                intent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, arrayList)
                LogUtil.d("list path===" + fileList[0] + " list size==" + fileList.size)
                // The MIME type of the first entry is used for the whole batch.
                intent.type = FileTypeManager.getInstance().getMimeType(fileList[0].file.absolutePath)
                startActivity(Intent.createChooser(intent, "分享到..."))
            }
        } else {
            val openVipIntent = Intent(this@UnZipListActivity, OpenVipActivity::class.java)
            openVipIntent.putExtra("handleType", handleType)
            startActivity(openVipIntent)
        }

    }

    /**
     * 更新空数据状态
     */
    fun updateEmptyView() {

        // Shows either the list or the "no file" layout; it is called after each change to
        // fileList.
        if (fileList.size > 0) {//有文件
            findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.activity_un_zip_list_nofile).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.activity_un_zip_list_rv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_un_zip_list_nofile).visibility = View.VISIBLE
        }

    }

    /**
     * 上传记录
     * @param type 记录类型
     * @param key 文件key
     */
    fun uploadRecord(type: String, key: String) {
        LogUtil.d(("upRecord:key" + key))
        // Runs in the background: onErrorReturn turns any failure into an empty BaseSocketBean
        // that reaches doOnNext and is logged like a normal result, so subscribe() needs no error
        // consumer and the screen does not depend on the outcome.
        RetrofitManager.getApi().updateRecord(key, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                BaseSocketBean()
            }
            .doOnNext {
                LogUtil.i("upRecord", "更新结果的key1：" + Gson().toJson(it))
            }
            .doOnError {
                LogUtil.i("upRecord", "更新结果的key2：")
            }.subscribe()

    }
}
