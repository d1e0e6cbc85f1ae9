/*
 * Gives every screen shared helpers: the App instance, preference access, the storage permission
 * list, a reused loading dialog and several alert dialogs. Several methods are plain aliases of
 * others. Every conversion or upload gate here opens OpenVipActivity with the handle type
 * attached.
 */
package com.example.yinleme.zhuanzhuandashi.base

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Html
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity

abstract class BaseActivity<T> : Activity() {
    private var loadingDialog: ProgressDialog? = null
    /**
     * Casts the application on each read, so the application class must be App.
     */
    val app: App get() = application as App
    /**
     * Each read makes a new Prefs wrapper over the same config file.
     */
    val prefs: Prefs get() = Prefs(this)
    val preferences: Prefs get() = prefs
    /**
     * Read first, then write; FindVideoActivity checks only index 0.
     */
    val requiredPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Both hooks default to null; T is not used otherwise here.
     */
    open fun createBinding(): T? = null
    open fun createPresenter(): T? = null

    fun showLoading() {
        // The dialog is created on first use and reused afterwards, so repeated calls show the
        // same dialog.
        if (loadingDialog == null) loadingDialog = ProgressDialog(this).apply { setMessage("加载中...") }
        loadingDialog!!.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun hideLoading() = dismissLoading()

    /**
     * Only shows the loading dialog.
     */
    fun sendCodeReset() = showLoading()

    fun showTipDialog(msg: String, ok: View.OnClickListener?, cancel: View.OnClickListener?) {
        // The message is parsed as HTML. Each listener receives the window's decor view as its
        // view.
        AlertDialog.Builder(this)
            .setMessage(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY))
            .setPositiveButton("确定") { _, _ -> ok?.onClick(window.decorView) }
            .setNegativeButton("取消") { _, _ -> cancel?.onClick(window.decorView) }
            .show()
    }

    fun showHintDialog(msg: String, ok: View.OnClickListener?, cancel: View.OnClickListener?) = showTipDialog(msg, ok, cancel)

    fun showSizeLimitDialog(size: Long, handleType: String) {
        AlertDialog.Builder(this)
            .setMessage(String.format("文件大小%.1fM，超过了会员可处理的%dM上限。", size / 1048576.0, App.fileMaxSize))
            .setPositiveButton("升级会员") { _, _ -> openVip(handleType) }
            .setNegativeButton("取消", null)
            .show()
    }

    fun showPermissionSettingDialog() {
        AlertDialog.Builder(this)
            .setMessage("需要存储权限，请在设置中开启。")
            .setPositiveButton("去设置") { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * startConvert and uploadFile neither convert nor upload here; both open OpenVipActivity.
     */
    fun startConvert(handleType: String) = openVip(handleType)

    fun uploadFile(handleType: String) = openVip(handleType)

    private fun openVip(handleType: String) {
        startActivity(Intent(this, OpenVipActivity::class.java).putExtra("handleType", handleType))
    }
}
