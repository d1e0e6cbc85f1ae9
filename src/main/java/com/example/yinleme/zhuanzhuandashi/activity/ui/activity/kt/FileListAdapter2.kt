/*
 * Binds file rows for the selection grid and decides what a tap or a check does. convert fills
 * each row from its bean and picks a thumbnail. On every bind it attaches listeners that call the
 * companion's handleItemClick and handleCheckChanged with this row's bean and view holders. Both
 * handlers apply the two size caps first and then read the activity's mode getters. In single mode
 * a tap routes the file to a target screen by handle type, probing PDFs through
 * FileListActivity.prepareFile. In selection modes the count and same-name limits run, and the
 * choice is recorded on the bean before the activity gets the new count.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import unnamed.DateFormatter
import unnamed.FileConfig
import unnamed.FileTypeUtils
import unnamed.FileTypeUtils.getFileType
import unnamed.FileUtils
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.ThreadPool
import unnamed.ToastUtils

/**
 * Rows are bound from the list held in list.element, which must be a List of FileInForBean. Any
 * other type fails the cast when the adapter is built. The click and check handlers are in the
 * companion object and get every view through Ref.ObjectRef holders.
 */
class FileListAdapter2(list: Ref.ObjectRef<*>, private val activity: FileListActivity) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list3, list.element as List<FileInForBean?>?) {
    /**
     * The handlers keep no adapter state, and everything they use arrives as arguments from the
     * listeners set in convert.
     */
    companion object {
        /**
         * Runs the size caps, then either routes the file in single mode or toggles its check in
         * selection modes. Every route that opens a screen hides the progress before finishing.
         */
        fun handleItemClick(
            bean: FileInForBean?,
            activity: FileListActivity,
            nametv: Ref.ObjectRef<TextView?>,
            chebox: Ref.ObjectRef<CheckBox?>,
            view: View?,
        ) {

            // This is a hard cap of 100 * 1024 * 1024 = 104,857,600 bytes. It is skipped for the
            // five titles listed. The check runs before any mode dispatch, so an oversized file
            // never reaches a target screen or the selection.
            if (FileUtils.getFileSize(bean?.getPath()) > 100 * 1024 * 1024) {//大于100M的
                // The five exempt titles are compared by exact text, so any other title, including
                // "null" from a missing extra, is capped.
                if (activity.getTitleText() != "文档阅读" && activity.getTitleText() != "ZIP压缩" && activity.getTitleText() != "解压文件" && activity.getTitleText() != "图片压缩" && activity.getTitleText() != "视频压缩"
                ) {
                    activity!!.hideProgress()
                    activity!!.showMessage("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                }
            }
            // This second cap applies only when App.isVip is "1", and its limit is App.fileMaxSize * 1024 * 1024
            // bytes. For example, App.fileMaxSize = 20 gives 20,971,520 bytes. It has the same five title
            // exemptions, but it reports through showSizeLimit with the size and the handle type.
            if (App.isVip == "1") {
                // This cap only applies to members. The limit uses the megabyte value that
                // App.setPackage stores.
                if (FileUtils.getFileSize(bean?.getPath()) > App.fileMaxSize * 1024 * 1024) {
                    if (activity.getTitleText() != "文档阅读" && activity.getTitleText() != "ZIP压缩" && activity.getTitleText() != "解压文件" && activity.getTitleText() != "图片压缩" && activity.getTitleText() != "视频压缩"
                    ) {
                        activity!!.hideProgress()
                        activity!!.showSizeLimit(FileUtils.getFileSize(bean?.getPath()), activity!!.getHandleType())

                        return
                    }
                }
            }


            // In single mode a tap opens the file for the current handle type and normally closes
            // this list. In pick or multi-select mode the tap toggles the selection instead.
            if (!activity.isPickMode() && !activity.isMultiSelect()) {
                // Single mode needs multiSelect off, because isPickMode and isMultiSelect both
                // return the activity's multiSelect. isResultMode is the activity's pick flag.
                // Probing before the file leaves this screen means a locked PDF opens the password
                // dialog instead of being handed on.
                if (activity.isResultMode()) {
                    try {

                        // The probe also fills the bean's page count and lock flag, but only the
                        // path and an empty password leave this screen in this branch.
                        FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)
                        // Merge mode opens the merge screen. Other result modes hand the path back
                        // through setResult. The screen is finished in both cases.
                        if (activity.isMergeMode()) {
                            // 合并PDF页面
                            val intent = Intent(activity, PdfMergeActivity::class.java)
                            intent.putExtra("type", activity.getHandleType())
                            intent.putExtra("title", activity.getTitleText())
                            intent.putExtra("path", bean?.getPath())
                            intent.putExtra("pwd", "")
                            activity.startActivity(intent)
                        } else {
                            // 返回所选文件
                            val resultIntent = Intent()
                            resultIntent.putExtra("path", bean?.getPath())
                            resultIntent.putExtra("pwd", "")
                            activity!!.setResult(Activity.RESULT_OK, resultIntent)
                        }
                        activity!!.hideProgress()
                        activity!!.finish()

                    } catch (e: Exception) {
                        activity!!.hideProgress()
                        // A null message becomes the text "null" here, so it never matches and is
                        // treated as a failure that is not about a password. Such failures hide
                        // the progress and show a toast.
                        if (e.message.toString().contains("password")) { //是否加密
                            // This opens FileListActivity's password dialog, which probes again
                            // with the typed password and routes the file through route once it
                            // works.
                            activity!!.handlePasswordError(bean)
                        } else {
                            ToastUtils.showShort("解析pdf文件失败!")
                        }
                    }
                } else if (activity.getHandleType() == "fileread") {
                    // The type is upper-cased so that "pdf" and "PDF" both match, and contains()
                    // also accepts any type string that includes "PDF". Only the PDF branch calls
                    // prepareFile and so gets password handling.
                    var filetype = getFileType(bean?.getPath()).uppercase(Locale.getDefault())
                    // IMAGE_TYPE only holds the upper-cased type of this file, and reading opens
                    // the same viewer for PDFs and other files.
                    var IMAGE_TYPE=filetype

                    if (IMAGE_TYPE.contains("PDF")) {
                        try {
                            FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)
                            val intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", bean?.getPath())
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getTitleText())
                            intent.putExtra("handleType", activity.getHandleType())

                            activity.startActivity(intent)
                            activity.hideProgress()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.hideProgress()
                            if (e.message.toString().contains("password")
                            ) { //是否加密
                                activity.handlePasswordError(bean)
                            } else {
                                ToastUtils.showShort("解析pdf文件失败!")
                            }
                        }
                    } else {
                        //非pdf走这里
                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", bean?.getPath())
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleText())
                        intent.putExtra("handleType", activity.getHandleType())

                        activity.startActivity(intent)
                        activity.hideProgress()
                        activity.finish()

                    }
                } else if ((activity.getHandleType() == "pdftoimage"
                            || activity.getHandleType() == "pdfgetimage"
                            || activity.getHandleType() == "pdfrotate")
                ) {
                    // The three PDF image tools share one screen and are told apart by the type
                    // extra.
                    try {
                        FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)

                        val intent =
                            Intent(activity, PdfToImageActivity::class.java)
                        // The whole bean is serialized with Gson into the "data" extra for the
                        // target screen to rebuild.
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleText())
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.hideProgress()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.hideProgress()
                        if (e.message.toString().contains("password")
                        ) { //是否加密
                            activity.handlePasswordError(bean)
                        } else {
                            ToastUtils.showShort("解析pdf文件失败!")
                        }
                    }
                } else if ((activity.getHandleType() == "wordtoimage"
                            || activity.getHandleType() == "ppttoimage"
                            || activity.getHandleType() == "exceltoimage")
                ) {
                    // Office types skip prepareFile, so they have no password check and no catch
                    // here.
                    val intent =
                        Intent(activity, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.getHandleType())
                    intent.putExtra("title", activity.getTitleText())

                    activity.startActivity(intent)
                    activity.hideProgress()
                    activity.finish()
                } else if (activity.getHandleType() == "pdfsign") {
                    try {
                        var intent: Intent? = null

                        FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)
                        intent =
                            Intent(activity, PdfSignActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleText())
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.hideProgress()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.hideProgress()
                        if (e.message.toString().contains("password")
                        ) { //是否加密
                            activity.handlePasswordError(bean)
                        } else {
                            ToastUtils.showShort("解析pdf文件失败!")
                        }
                    }
                } else if (activity.getHandleType() == "pdfcompress") {
                    try {
                        var intent: Intent? = null
                        FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)
                        intent =
                            Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleText())
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.hideProgress()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.hideProgress()
                        if (e.message.toString().contains("password")
                        ) { //是否加密
                            activity.handlePasswordError(bean)
                        } else {
                            ToastUtils.showShort("解析pdf文件失败!")
                        }
                    }
                } else if (activity.getHandleType() == "videocompress"
                    || activity.getHandleType() == "wordcompress"
                    || activity.getHandleType() == "pptcompress"
                ) {
                    // Video, Word and PowerPoint compression share the PDF compression screen,
                    // with no probe and no catch on this path.
                    val intent =
                        Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("type", activity.getHandleType())
                    intent.putExtra("title", activity.getTitleText())
                    activity.startActivity(intent)
                    activity.hideProgress()
                    activity.finish()
                } else if (activity.getHandleType() == "pdfsplit") {
                    try {
                        var intent: Intent? = null
                        // Page counts of 0 and 1 are rejected, while -1 and other negative values
                        // pass. A null bean throws here, is caught below, hides the progress
                        // and shows a toast.
                        if (bean?.getNumber()!! < 2 && bean?.getNumber()!! > -1) {
                            ToastUtils.showShort("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        // The first check uses the count already stored on the bean. The probe
                        // then refreshes number and the check repeats. Example: a bean holding 5
                        // passes the first check, but if the file now has 1 page the second check
                        // stops it.
                        FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)

                        //若小于2页，则提示不能拆分
                        if (bean?.getNumber()!! < 2 && bean?.getNumber()!! > -1) {
                            ToastUtils.showShort("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        intent =
                            Intent(activity, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleText())
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.hideProgress()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.hideProgress()
                        if (e.message.toString().contains("password")
                        ) { //是否加密
                            activity.handlePasswordError(bean)
                        } else {
                            ToastUtils.showShort("解析pdf文件失败!")
                        }
                    }
                } else if (activity.getHandleType() == "pdfdecode") {
                    // Decoding stays on this screen, so there is no finish().
                    try {
                        // The probe only confirms the file opens without a password. decodePdf
                        // then shows the dialog that says the file has none.
                        FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)
                        activity.hideProgress()
                        activity.decodePdf()
                    } catch (e: Exception) {
                        activity.hideProgress()
                        if (e.message.toString().contains("password")
                        ) { //是否加密
                            activity.handlePasswordError(bean)
                        } else {
                            ToastUtils.showShort("解析pdf文件失败!")
                        }
                    }
                } else if (activity.getHandleType() == "cadtoimage"
                    || activity.getHandleType() == "cadversion"
                ) {
                    // CAD to image and CAD version change share one screen, with no probe.
                    val intent = Intent(activity, CadToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.getTitleText())
                    intent.putExtra("type", activity.getHandleType())

                    activity.startActivity(intent)
                    activity.hideProgress()
                    activity.finish()
                } else if (activity.getHandleType() == "filepack") {
                    //压缩
                    val intent =
                        Intent(activity, ZipFileActivity::class.java)
                    // Packing sends no password extra, unlike the other routes.
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("title", activity.getTitleText())
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.hideProgress()
                    activity.finish()
                } else {
                    //校验一下类型
                    var filetype = getFileType(bean?.getPath()).uppercase(Locale.getDefault())
                    // Any handle type not matched above ends here and opens the conversion screen.
                    // PDFs are probed first, and other files are only checked for archive support.
                    var IMAGE_TYPE=filetype
                    if (IMAGE_TYPE.contains("PDF")) {
                        try {
                            FileListActivity.prepareFile(activity, bean?.getPath(), "", bean)
                            val intent = Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.getTitleText())
                            intent.putExtra("type", activity.getHandleType())
                            activity.startActivity(intent)
                            activity.hideProgress()
                            activity.finish()
                        } catch (e: Exception) {
                            activity.hideProgress()
                            if (e.message.toString().contains("password")
                            ) { //是否加密
                                activity.handlePasswordError(bean)
                            } else {
                                ToastUtils.showShort("解析pdf文件失败!")
                            }
                        }
                    } else {
                        // Archives that FileConfig reports as unsupported are stopped before the
                        // target screen opens.
                        if (activity.getTitleText() == "解压文件") {

                            val jiaoyanType = FileConfig.getInstance().isUnsupportedArchive(getFileType(bean?.getPath()))
                            if (jiaoyanType) {
                                ToastUtils.showShort("该文件不支持解压!")
                                return
                            }
                        }
                        val intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getTitleText())
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.hideProgress()
                        // The extract screen stays open after launching, so the user can come back
                        // to the list.
                        if (activity.getTitleText() != "解压文件") {
                            activity.finish()
                        }
                    }
                }
            } else {
                //多选
                val checked = bean?.isCheck()!!
                // Limits run only when adding a file, so unchecking always goes through.
                if (!checked) {
                    //判断是不是达到了
                    val selected: Int = activity.getSelectedCount()
                    // Count limits apply only in multi-select. In pick mode without multi-select a
                    // file is added without a count check.
                    if (activity!!.isMultiSelect()) {
                        // If App.batchProcess is nonzero or the title is ZIP, several files may be chosen up
                        // to the maximum. Same-name files are refused only for ZIP.
                        if ((App.batchProcess != 0 || activity.getTitleText() == "ZIP压缩")) {
                            if (activity.isMultiSelect()) {
                                if (activity.isSameNameExists(bean?.getName()!!) && activity.getTitleText()== "ZIP压缩") {
                                    ToastUtils.showShort("你好，暂不支持同名文件多选~")
                                    return
                                }
                                // The count is read before adding. With a maximum of 5 and 5
                                // already selected, a sixth is refused.
                                if (selected >= activity.getMaxSelectCount()) {
                                    ToastUtils.showShort("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                    return
                                }
                            }
                        } else {
                            // In this branch, when App.isVip is "1", only one file can be selected.
                            if (selected > 0 && App.isVip == "1") {
                                ToastUtils.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                return
                            }

                            // Members stop at one file by the rule above, and other users are held
                            // to the maximum count.
                            if (selected >= activity.getMaxSelectCount()) {
                                ToastUtils.showShort("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                return
                            }
                        }
                    }

                    // Setting selected starts the marquee on the name. The bean keeps the
                    // scrolling flag so that later bindings can use it.
                    nametv.element?.setSelected(true)
                    //这里还要设置滚动
                    bean?.setIsgundong(true)
                }
                // Flipping instead of setting means a tap on a checked row unchecks it.
                bean?.setCheck(!(bean?.isCheck())!!)
                // The box is set from the bean after the flip, so box and bean stay in step.
                // Setting it from code does not re-enter handleCheckChanged because of the
                // isPressed guard.
                chebox.element!!.isChecked = bean?.isCheck()!!
                // The count is read after the flip, so it includes this change.
                activity.updateSelectedCount(activity.getSelectedCount())
            }
        }

        /**
         * Fires for every change of the box, but only a press by the user is handled. convert
         * restores isChecked from the bean while a recycled row may still carry its old listener.
         * That restore is not a press, so it never touches the previous row's bean.
         */
        fun handleCheckChanged(
            bean: FileInForBean?,
            activity: FileListActivity,
            chebox: Ref.ObjectRef<CheckBox?>,
            nametv: Ref.ObjectRef<TextView?>,
            checkbox: CompoundButton,
            isChecked: Boolean,
        ) {
            Logger.debugPrint("进来了1")
            if (checkbox.isPressed()) {
                //判断一番，如果选中了的话
                if (isChecked) {

                    // Same two size caps and five exempt titles as handleItemClick, but this path
                    // never hides the progress.
                    if (FileUtils.getFileSize(bean?.getPath()) > 100 * 1024 * 1024) {
                        if (activity.getTitleText() != "文档阅读" && activity.getTitleText() != "ZIP压缩" && activity.getTitleText() != "解压文件" && activity.getTitleText() != "图片压缩" && activity.getTitleText() != "视频压缩"
                        ) {
                            // The box has already toggled visually, so a rejected check turns it
                            // back off. The bean is not changed.
                            chebox.element?.isChecked = false
                            activity!!.showMessage("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            return
                        }
                    }
                    if (App.isVip == "1") {
                        if (FileUtils.getFileSize(bean?.getPath()) > App.fileMaxSize * 1024 * 1024) {
                            if (activity.getTitleText() != "文档阅读" && activity.getTitleText() != "ZIP压缩" && activity.getTitleText() != "解压文件" && activity.getTitleText() != "图片压缩" && activity.getTitleText() != "视频压缩"
                            ) {
                                chebox.element?.isChecked = false
                                activity!!.showSizeLimit(
                                    FileUtils.getFileSize(bean?.getPath()),
                                    activity!!.getHandleType()
                                )

                                return
                            }
                        }
                    }
                    // Read before this row's bean changes, so the count excludes the box just
                    // pressed.
                    val selected: Int = activity.getSelectedCount()
                    if (activity!!.isMultiSelect()) {
                        if ((App.batchProcess != 0 || activity.getTitleText() == "ZIP压缩")) {
                            //判断是不是达到了
                            if (activity.isMultiSelect()) {
                                if (activity.isSameNameExists(bean?.getName()!!) && activity.getTitleText()== "ZIP压缩") {
                                    chebox.element?.isChecked = false
                                    ToastUtils.showShort("你好，暂不支持同名文件多选~")
                                    return
                                }
                                if (selected >= activity.getMaxSelectCount()) {
                                    chebox.element?.isChecked = false
                                    ToastUtils.showShort("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                    return
                                }
                            }
                        } else {
                            if (selected > 0 && App.isVip == "1") {
                                chebox.element?.isChecked = false
                                ToastUtils.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                return
                            }

                            if (selected >= activity.getMaxSelectCount()) {
                                chebox.element?.isChecked = false
                                ToastUtils.showShort("最多可以选择${activity.getMaxSelectCount()}份文件!")
                                return
                            }
                        }
                    }


                    nametv.element?.setSelected(true)
                    //这里还要设置滚动

                    bean?.setIsgundong(true)
                }
                // Unlike the item click, this stores the box state directly rather than flipping
                // it, and unchecking reaches here without any checks.
                bean?.setCheck(isChecked)
                //更新数量
                activity.updateSelectedCount(activity.getSelectedCount())
            }
        }
    }

    /**
     * Fresh holders are built on each bind, so the listeners set below capture this row's views
     * and bean.
     */
    override fun convert(helper: BaseViewHolder?, bean: FileInForBean?) {
        val nametv = Ref.ObjectRef<TextView?>()
        nametv.element = helper?.getView(R.id.item_files_list3_name)
        nametv.element!!.text = bean?.name
        // origin is the parent folder name, as FileListActivity's scan stores it.
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + bean?.origin)

        val chebox = Ref.ObjectRef<CheckBox?>()
        chebox.element = helper?.getView(R.id.item_files_list3_check)

        // The checkbox state is restored from the bean on every bind, because rows are recycled.
        if (activity!!.isPickMode() || activity!!.isMultiSelect()) {
            chebox.element!!.visibility = View.VISIBLE
            chebox.element!!.isChecked = bean?.isCheck()!!
        } else {
            chebox.element!!.visibility = View.GONE
        }

        // The name scrolls in single mode. In selection modes it scrolls once the item is checked
        // (isgundong).
        if (!activity!!.isPickMode() && !activity!!.isMultiSelect()) {
            nametv.element?.isSelected = true //这里加个滚动
        } else {
            // isgundong is only ever set to true in this adapter, so a name keeps scrolling after
            // its row is unchecked.
            nametv.element?.isSelected = bean?.isgundong == true
        }

        // The pattern gives year/month/day and a 24-hour time. A new formatter is made on every
        // bind.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time, DateFormatter.format(bean?.time!!, dateFormat))
        // A null size or time throws while binding.
        val sizeStr = FileTypeUtils.formatSize(bean?.size!!)
        helper?.setText(R.id.item_files_list3_size, sizeStr)
        val image = Ref.ObjectRef<ImageView?>()
        image.element = helper?.getView(R.id.item_files_list3_image)

        // Encrypted files always show the lock icon, whatever their type.
        if (bean?.isIspwd()!!) { //是否加密了

            ImageLoader.load(R.drawable.pwdpdf, image.element, R.drawable.weizhi)
        } else if (FileConfig.IMAGE_TYPE.uppercase(Locale.getDefault()).contains(
                getFileType(bean?.path).uppercase(Locale.getDefault())
            )
        ) {
            // The image test is a substring check on FileConfig's upper-cased type list, and the
            // file's own picture is its thumbnail.
            ImageLoader.load(bean?.path, image.element, R.drawable.jpg)
        } else if (FileConfig.VIDEO_TYPE.uppercase(Locale.getDefault()).contains(
                getFileType(bean?.path).uppercase(Locale.getDefault())
            )
        ) {
            // Video thumbnails are built on the thread pool rather than during binding.
            val task = VideoThumbTask(bean, image, activity)
            // The task gets the image holder and the bean, so it can set the thumbnail after this
            // bind returns.
            ThreadPool.getInstance().execute(task)
        } else {
            // Other types get a per-type thumbnail from FileConfig, with weizhi as the fallback.
            ImageLoader.load(
                FileConfig.getInstance()
                    .getThumbnail(
                        activity,
                        getFileType(bean?.path), 1
                    ), image.element, R.drawable.weizhi
            )
        }


        // The listeners are replaced on every bind, so they use this row's bean and views and not
        // those from a recycled row.
        chebox.element?.setOnCheckedChangeListener { checkbox, isChecked ->

            handleCheckChanged(bean, activity, chebox, nametv, checkbox, isChecked)
        }

        // The whole row is the tap target. In selection modes a tap toggles the check just as the
        // box does, but it goes through handleItemClick.
        helper?.itemView?.setOnClickListener {

            handleItemClick(bean, activity, nametv, chebox, it)
        }

    }
}
