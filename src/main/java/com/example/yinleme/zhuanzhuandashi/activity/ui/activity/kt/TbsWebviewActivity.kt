/*
 * Shows one document from a file path passed in the launching intent, using PDFView for PDF files
 * and an embedded TbsReaderView for every other type, and offers save, share and convert actions.
 * Save copies the file into the DCIM folder, share sends it through a chooser, and convert hands
 * the path, password and a target title to FileManager and then finishes. Save and convert first
 * need storage access: all-files access on Android 11 and later, READ_EXTERNAL_STORAGE before it.
 * When access comes back through onActivityResult or onRequestPermissionsResult, the saveMode flag
 * picks whether the pending action was a save or a convert. Save and share also require App.isVip
 * to be "1"; otherwise OpenVipActivity opens with handleType.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean
import com.github.barteksc.pdfviewer.PDFView
import com.tencent.smtt.sdk.TbsReaderView
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import unnamed.FileManager
import unnamed.BasePresenter
import unnamed.StorageUtil
import unnamed.Logger
import unnamed.ToastUtil
import unnamed.ApiClient
import unnamed.ResourceIds
import unnamed.FileUtil
import unnamed.AppManager
import unnamed.FileCopier
import unnamed.ImageLoader

/**
 * Holds the intent's path, password, title and handleType for the life of the activity. Every
 * button and permission callback reads them, so onCreate must set them before any action can fire.
 */
class TbsWebviewActivity : BaseActivity<BasePresenter>() {
    /**
     * Dismissed, when not null, after an adapter row from showZhuanHuanDialog starts a conversion.
     */
    var alertDialog: AlertDialog? = null
    /**
     * Created only for non-PDF files, so it stays null for PDFs and each use of it is
     * null-checked.
     */
    private var readerView: TbsReaderView? = null
    /**
     * Readable from other classes but written only inside this activity, from the intent's "path"
     * extra in onCreate and onNewIntent.
     */
    var path: String = ""
        private set
    /**
     * Used both by PDFView to open protected PDFs and by FileManager.startConvert.
     */
    var password: String = ""
        private set
    /**
     * Starts as the intent's "title" extra. For non-HTML files, onCreate replaces it with the
     * first convert type's title, and that is what the convert button sends.
     */
    private var title: String = ""
    private var fileName: String = ""
    /**
     * Forwarded to OpenVipActivity whenever a user who is not VIP presses save or share.
     */
    private var handleType: String = ""
    /**
     * Created once by showPermissionDialog and reused on later calls. It is dismissed when a
     * granted permission leads to a conversion.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * Set to the tapped row's title by the adapter returned from showZhuanHuanDialog.
     */
    var selectedTitle: String = ""

    override fun createPresenter(): BasePresenter {
        return BasePresenter()
    }

    /**
     * Sends a report request only for VIP users. The request runs on the IO scheduler, and
     * onErrorReturn turns any failure into an empty BannerBean, so the bare subscribe() never
     * receives an error.
     */
    private fun fetchConfig() {
        if (App.isVip != "1") {
            return
        }
        ApiClient.getService().report("7", "app")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BannerBean() }
            .doOnNext { }
            .doOnError { }
            .subscribe()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        //沉浸式状态栏
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            FileUtil.getStatusBarHeight(
                this
            )
        // A missing extra becomes the text "null", because toString() on a null String? returns
        // "null". The same applies to the next three lines.
        path = (intent.getStringExtra("path") as String?).toString()
        password = (intent.getStringExtra("password") as String?).toString()
        title = (intent.getStringExtra("title") as String?).toString()
        handleType = (intent.getStringExtra("handleType") as String?).toString()
        Logger.log("TbsWebviewActivitytitle:$title")
        // For example, a path of "/sdcard/a/b.docx" gives "b.docx", which the share MIME lookup
        // and saveToDcim then use.
        fileName = File(path).name
        findViewById<View>(R.id.activity_tbs_webview_back).setOnClickListener { finish() }

        val suffix = FileUtil.getFileType(path)
        // A type containing "PDF" in any case, such as "pdf", goes to PDFView. Anything else, such
        // as "docx", goes to the reader view.
        if (!suffix.toUpperCase().contains("PDF")) {
            // The reader's callback ignores every event.
            readerView = TbsReaderView(this) { _, _, _ -> }
            // The reader is inserted at index 0 with MATCH_PARENT in both directions, so it comes
            // before any existing children of the container.
            findViewById<LinearLayout>(R.id.activity_tbs_webview_addview).addView(
                readerView, 0, RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
            // openInReader depends on readerView having just been created; if readerView were
            // null, its result!! would throw.
            openInReader(path, fileName)
        } else {
            findViewById<LinearLayout>(R.id.activity_tbs_webview_addview).visibility = View.GONE
            findViewById<PDFView>(R.id.activity_tbs_webview_pdfView).visibility = View.VISIBLE
            // Loads from page 0 with a spacing of 5, uses the intent password and renders
            // annotations.
            findViewById<PDFView>(R.id.activity_tbs_webview_pdfView).fromFile(File(path)).defaultPage(0).spacing(
                5
            ).password(password).enableAnnotationRendering(true).load()
        }
        //1保存
        findViewById<View>(R.id.activity_tbs_webview_save).setOnClickListener {
            //保存按钮
            saveMode = true
            // On Android 11 and later with all-files access, a VIP user saves directly and others
            // go to OpenVipActivity. Without access, a stored isRefusePermission flag shows the
            // explanation dialog. Otherwise the settings page opens with request code 30005, whose
            // result goes straight to saveToDcim.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) { //Android是否是11或以上版本
                    if (App.isVip == "1") {
                        saveToDcim(path)
                    } else {
                        val intent = Intent(this@TbsWebviewActivity, OpenVipActivity::class.java)
                        intent.putExtra("handleType", handleType)
                        startActivity(intent)
                    }
                } else {
                    val isRefusePermission = preferences.getBoolean("isRefusePermission", false)
                    if (isRefusePermission!!) {
                        showPermissionDialog()
                    } else {
                        // 申请所有文件访问权限
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                                intent.data = Uri.parse(String.format("package:%s", packageName))
                                startActivityForResult(intent, 30005)
                            }
                        } catch (e: Exception) {
                            // An exception from starting the settings screen is only logged, and
                            // the user stays on this screen.
                            Logger.log("requestPermission Exception: " + e.message)
                        }
                    }
                }
            } else {
                // Before Android 11, READ_EXTERNAL_STORAGE decides. The first denial requests
                // permissions and sets isCheckPermissions, so a second press without permission
                // shows the settings dialog instead of asking again.
                if (ContextCompat.checkSelfPermission(
                        this@TbsWebviewActivity, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (App.isVip == "1") {
                        saveToDcim(path)
                    } else {
                        val intent = Intent(this@TbsWebviewActivity, OpenVipActivity::class.java)
                        intent.putExtra("handleType", handleType)
                        startActivity(intent)
                    }
                } else {
                    val isCheckPermissions = preferences.getBoolean("isCheckPermissions", false)
                    if (isCheckPermissions!!) {
                        showPermissionSettingDialog()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The result arrives in onRequestPermissionsResult. It continues the save
                        // there when its request code matches App.permissionCode, because saveMode
                        // is true.
                        FileUtil.requestPermissions(this@TbsWebviewActivity, requiredPermissions)
                        preferences.putBoolean("isCheckPermissions", true)
                    }
                }
            }
        }
        //2分享
        findViewById<View>(R.id.activity_tbs_webview_fenxiang).setOnClickListener {
            // Share never waits on a permission result, but it clears saveMode so that a later
            // callback does not save.
            saveMode = false
            if (App.isVip == "1") {
                MobclickAgent.onEvent(this@TbsWebviewActivity, "yulan_click_share")
                // Reads this app's own package name to build the FileProvider authority, which is
                // the package name plus ".fileprovider".
                val packgeName = packageManager.getPackageInfo(
                    packageName, 0
                ).packageName
                val intent = Intent(Intent.ACTION_SEND)
                val uri: Uri
                // From Android N the file is shared as a content URI from FileProvider; before N
                // it is a plain file URI.
                uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        this@TbsWebviewActivity,
                        "$packgeName.fileprovider",
                        File(path)
                    )
                } else {
                    Uri.fromFile(File(path))
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri) //文件流路径
                // FileManager looks up the MIME type from fileName.
                intent.type = FileManager.getInstance().getMimeType(fileName) //设置分享文件的类型
                startActivity(Intent.createChooser(intent, "分享$fileName" + "到"))
                // Reports only after the chooser has started.
                fetchConfig()
            } else {
                val intent = Intent(this@TbsWebviewActivity, OpenVipActivity::class.java)
                intent.putExtra("handleType", handleType)
                startActivity(intent)
            }
        }
        // A file whose name contains ".HTML" in any case gets no convert label. For other files
        // the button is made visible, and both its text and title come from the first entry of
        // getConvertTypes, which must return at least one item or list[0] throws.
        if (!fileName.toUpperCase().contains(".html".toUpperCase())) {
            findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).visibility = View.VISIBLE
            val list = FileManager.getInstance().getConvertTypes("", fileName)
            title = list[0].title
            findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).text = title
        }
        //3全能转换
        findViewById<View>(R.id.activity_tbs_webview_zhuanhuan).setOnClickListener {
            // Convert runs the same access checks as save but needs no VIP status. On success it
            // starts the conversion with title and finishes this activity. Without all-files
            // access on Android 11 and later it always shows the explanation dialog, whose OK
            // result returns as 30003.
            saveMode = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) { //Android是否是11或以上版本
                    FileManager.getInstance().startConvert(this@TbsWebviewActivity, title, password, path)
                    finish()
                } else {
                    val isRefusePermission = preferences.getBoolean("isRefusePermission", false)
                    if (isRefusePermission!!) {
                        showPermissionDialog()
                    } else {
                        showPermissionDialog()
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        this@TbsWebviewActivity, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    FileManager.getInstance().startConvert(this@TbsWebviewActivity, title, password, path)
                    finish()
                } else {
                    val isCheckPermissions = preferences.getBoolean("isCheckPermissions", false)
                    if (isCheckPermissions!!) {
                        showPermissionSettingDialog()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Unlike the save button, this path does not set isCheckPermissions;
                        // onRequestPermissionsResult sets it on a first denial.
                        FileUtil.requestPermissions(this@TbsWebviewActivity, requiredPermissions)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reader is stopped after the base teardown. For PDFs readerView is null, so both
        // calls are skipped.
        if (readerView != null) {
            readerView!!.onStop()
        }
        readerView?.destroyDrawingCache()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stops the current reader before the replacement activity is started.
        if (readerView != null) {
            readerView!!.onStop()
        }
        // The `!!` makes a new intent without "path", "password" or "title" throw. The activity is
        // relaunched with those three extras and handleType, and this instance finishes, so onCreate
        // reloads the new file.
        path = intent?.getStringExtra("path")!!
        password = intent?.getStringExtra("password")!!
        title = intent?.getStringExtra("title")!!
        val intent1 = Intent(this, TbsWebviewActivity::class.java)
        intent1.putExtra("path", path)
        intent1.putExtra("password", password)
        intent1.putExtra("title", title)
        // handleType is copied without !!, so a missing value passes on as null.
        intent1.putExtra("handleType", intent?.getStringExtra("handleType"))
        startActivity(intent1)
        finish()
    }

    @Deprecated("")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("resultCode:$resultCode----requestCode:$requestCode")
        when (requestCode) {
            30003 -> //Android是否是11或以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        val file = File(App.rootDir)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        //权限统一申请返回时，先确定是哪个页面
                        if (saveMode) {
                            saveToDcim(path)
                        } else {
                            FileManager.getInstance().startConvert(this, title, password, path)
                            // Converting finishes the activity, so the explanation dialog is
                            // dismissed first.
                            if (permissionDialog != null) {
                                permissionDialog!!.dismiss()
                            }
                            finish()
                        }
                    }
                }
            30005 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    saveToDcim(path)
                }
            }
            // Code 40001 checks READ_EXTERNAL_STORAGE rather than all-files access.
            40001 -> if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val file = File(App.rootDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                if (saveMode) {
                    saveToDcim(path)
                } else {
                    FileManager.getInstance().startConvert(this, title, password, path)
                    if (permissionDialog != null) {
                        permissionDialog!!.dismiss()
                    }
                    finish()
                }
            }
            else -> {}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only App.permissionCode is handled, and the grant is read again from PackageManager
        // instead of from grantResults. On denial, the first time only records isCheckPermissions;
        // a later denial shows the settings dialog.
        if (requestCode == App.permissionCode) {
            val hasPermission = packageManager.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE, packageName
            )
            if (hasPermission == PackageManager.PERMISSION_GRANTED) { //有权限
                val file = File(App.rootDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                if (saveMode) {
                    saveToDcim(path)
                } else {
                    FileManager.getInstance().startConvert(this, title, password, path)
                    if (permissionDialog != null) {
                        permissionDialog!!.dismiss()
                    }
                    finish()
                }
            } else { //没有权限
                val isCheckPermissions = preferences.getBoolean("isCheckPermissions", false)
                if (isCheckPermissions!!) {
                    showPermissionSettingDialog()
                } else {
                    preferences.putBoolean("isCheckPermissions", true)
                }
            }
        }
        // Runs for every request code, after the handling above.
        AppManager.getInstance().release()
    }

    public override fun onResume() {
        super.onResume()
        // The VIP badges are refreshed on every resume. After returning from OpenVipActivity they
        // reflect the current isVip.
        if (App.isVip == "1") {
            findViewById<ImageView>(R.id.activity_tbs_webview_fenxiang_vip).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_tbs_webview_save_vip).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.activity_tbs_webview_fenxiang_vip).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.activity_tbs_webview_save_vip).visibility = View.VISIBLE
        }
    }

    /**
     * Makes a TbsReaderTemp folder at the external storage root for the reader's temp path,
     * logging when mkdir fails. It then opens the file only if preOpen accepts the type taken from
     * name. If preOpen refuses, the container shows nothing.
     */
    private fun openInReader(path: String, name: String) {
        val tbsReaderTemp = Environment.getExternalStorageDirectory().path + "/TbsReaderTemp"
        val bsReaderTemp = File(tbsReaderTemp)
        if (!bsReaderTemp.exists()) {
            val mkdir = bsReaderTemp.mkdir()
            if (!mkdir) {
                Logger.log("创建/TbsReaderTemp失败！！！！！")
            }
        }
        val bundle = Bundle()
        bundle.putString("filePath", path)
        bundle.putString("tempPath", tbsReaderTemp)
        val result = readerView?.preOpen(FileUtil.getFileType(name), false)
        if (result!!) {
            readerView?.openFile(bundle)
        }
    }

    /**
     * Set to true by the save button and false by the share and convert buttons. When a permission
     * result comes back, this flag decides whether to save to DCIM or start a conversion.
     */
    private var saveMode = false
    /**
     * Shows a full-width dialog at the bottom of the screen that explains file access. The custom
     * layout is put on the window after show(), once the dialog has built its own content, so it
     * replaces that content. Touching outside does not close the dialog and cancel dismisses it.
     * OK opens the all-files access settings with code 30003, but only on Android 11 and later
     * without access; otherwise OK does nothing.
     */
    fun showPermissionDialog() {
        //创建对话框创建器
        if (permissionDialog == null) {
            permissionDialog = AlertDialog.Builder(this).create()
        }
        permissionDialog?.show()
        permissionDialog?.setCanceledOnTouchOutside(false)
        //将自定义的布局文件设置给对话框
        val window = permissionDialog?.window!!
        window.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = (WindowManager.LayoutParams.MATCH_PARENT) //设置宽度
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the dialog window take focus and input.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        val dialog_ok = window.findViewById<TextView>(R.id.dialog_permissoon_ok)
        val dialog_cancel = window.findViewById<TextView>(R.id.dialog_permissoon_cancel)
        val dialog_image = window.findViewById<ImageView>(R.id.dialog_permissoon_image)
        val dialog_title = window.findViewById<TextView>(R.id.dialog_permissoon_title)
        val dialog_content = window.findViewById<TextView>(R.id.dialog_permissoon_content)
        dialog_image.setImageDrawable(ContextCompat.getDrawable(this, ResourceIds.ABOUT))
        dialog_title.text = getString(R.string.title_name)
        dialog_content.text = "为了快速查看和保存文档、照片，请允许" + getString(R.string.title_name) + "访问设备上的文件。"
        dialog_cancel.setOnClickListener { permissionDialog?.dismiss() }
        dialog_ok.setOnClickListener {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.data = Uri.parse(String.format("package:%s", packageName))
                    startActivityForResult(intent, 30003)
                }
            } catch (e: Exception) {
                Logger.log("requestPermission Exception: " + e.message)
            }
        }
    }

    fun saveToDcim(path: String) {
        // Users who are not VIP are sent to OpenVipActivity and nothing is copied, so callers need
        // not check VIP status themselves.
        if (App.isVip != "1") return startActivity(Intent(this, OpenVipActivity::class.java).putExtra("handleType", handleType))
        Logger.log("filePath===$path")
        val suffix = "." + FileUtil.getFileType(path)
        var DCIMpath: String? = ""
        // The target name is built from the field fileName, not from the path argument, and the
        // type is appended only when the name lacks it. For example, with a type of "pdf",
        // "scan.PDF" matches ".pdf" after lowercasing and is kept as it is.
        if (fileName.toLowerCase()
                .endsWith(suffix.toLowerCase())
        ) {
            DCIMpath = StorageUtil.getRootPath() + "/DCIM/" + fileName
        } else {
            DCIMpath = StorageUtil.getRootPath() + "/DCIM/" + fileName + suffix
        }
        val file = File(DCIMpath)
        val DCIMDirectoryPath = StorageUtil.getRootPath() + "/DCIM/"
        // FileUtil.getUniqueFileName picks the final name within the DCIM folder, and the copy is
        // written under that name.
        val fileNname = FileUtil.getUniqueFileName(file.name, DCIMDirectoryPath)
        val newPaht = StorageUtil.getRootPath() + "/DCIM/" + fileNname
        Logger.log("newPaht===$newPaht")
        FileCopier.copy(path, newPaht)
        FileUtil.scanFile(this, newPaht)
        ToastUtil.show("文件已保存在: 内部存储/" + Environment.DIRECTORY_DCIM + " 目录下")
    }

    /**
     * Returns an adapter, built with layout id 0 and no data, whose rows show an ImageTextBean
     * title and image, with yuan_default as the placeholder.
     */
    fun showZhuanHuanDialog(): BaseQuickAdapter<ImageTextBean, BaseViewHolder> {
        return object :
            BaseQuickAdapter<ImageTextBean, BaseViewHolder>(0, null) {
            override fun convert(helper: BaseViewHolder?, item: ImageTextBean?) {
                helper?.setText(R.id.item_zhuanhuan_tab_text, item?.title)
                ImageLoader
                    .load(item?.url, helper?.getView<ImageView>(R.id.item_zhuanhuan_tab_image), R.drawable.yuan_default)
                // 添加事件
                helper?.itemView?.setOnClickListener {
                    // A tap records the row's title and converts to that title. It uses the same
                    // access checks as the convert button and, on success, dismisses alertDialog
                    // and finishes.
                    selectedTitle = "${item?.title}"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) { //Android是否是11或以上版本
                            FileManager.getInstance()
                                .startConvert(this@TbsWebviewActivity, item?.title, password, path)
                            if (alertDialog != null) {
                                alertDialog!!.dismiss()
                            }
                            finish()
                        } else {
                            val isRefusePermission = preferences.getBoolean("isRefusePermission", false)
                            if (isRefusePermission!!) {
                                showPermissionDialog()
                            } else {
                                showPermissionDialog()
                            }
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(
                                this@TbsWebviewActivity,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            FileManager.getInstance()
                                .startConvert(this@TbsWebviewActivity, item?.title, password, path)
                            if (alertDialog != null) {
                                alertDialog!!.dismiss()
                            }
                            finish()
                        } else {
                            val isCheckPermissions = preferences.getBoolean("isCheckPermissions", false)
                            if (isCheckPermissions!!) {
                                showPermissionSettingDialog()
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                FileUtil.requestPermissions(
                                    this@TbsWebviewActivity,
                                    requiredPermissions
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
