/*
 * Binds each FileInForBean to a file-list row and turns taps on the row or its CheckBox into
 * either a selection change or the opening of a file. convert fills in the name, origin, time,
 * size, thumbnail and CheckBox visibility, then attaches two listeners that hand the row's views
 * to the companion helpers onItemCheckChanged and onItemClick. Both helpers read shared state on
 * FileListActivity (the select flags, titleText, handleType and selection counts) and App-wide
 * settings (isVip, fileMaxSize, batchProcess, fileLimitNum). They write bean.isCheck and
 * bean.isgundong before calling activity.updateSelection. In normal mode a tap checks the file
 * size, usually runs activity.checkFile, and then opens a screen chosen by handleType, often
 * passing the whole bean as Gson JSON.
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
import unnamed.DateUtils
import unnamed.FileHelper
import unnamed.FileTypeHelper
import unnamed.FileUtils
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.TaskExecutor
import unnamed.ToastUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref

/**
 * Binds FileInForBean rows. The activity's isSelectMode and isMultiSelect flags are read on every
 * bind and every click, so the rows follow the current mode.
 */
class FileListAdapter4(val list: List<FileInForBean>, val activity: FileListActivity) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list3, list) {

    /**
     * Called by BaseQuickAdapter for every row shown, including recycled ones, so each view
     * property that changes per mode is set on both branches. holder and bean are declared
     * nullable, but the !! reads below need both to be non-null, and they also need bean.isCheck,
     * time, size and isIspwd.
     */
    public override fun convert(holder: BaseViewHolder?, bean: FileInForBean?) {
        // Ref.ObjectRef wrappers let the listener lambdas and the companion helpers share the same
        // view references.
        val txtName = Ref.ObjectRef<TextView?>()
        txtName.element = holder?.getView<TextView>(R.id.item_files_list3_name)
        txtName.element!!.text = bean?.name

        // Marquee scrolling on the name is driven by isSelected. In a select mode only a checked
        // name (isgundong) scrolls.
        if (activity.isSelectMode || activity.isMultiSelect) {
            // Comparing with == true turns a null bean or a null isgundong into false, so the name
            // stays still.
            txtName.element!!.isSelected = bean?.isgundong == true
        } else {
            // 仅非选择模式下开启滚动
            txtName.element!!.isSelected = true
        }
        // The origin text is built by string concatenation, so the prefix always appears even when
        // origin is empty.
        holder?.setText(R.id.item_files_list3_laizi, "来自："+ bean?.origin)
        val checkBox = Ref.ObjectRef<CheckBox?>()
        // The same CheckBox instance is reused across binds, which is why its visibility and
        // checked state are set again on every call.
        checkBox.element = holder?.getView<CheckBox>(R.id.item_files_list3_check)
        // Logs both flags on every bind, whether or not a select mode is active.
        Logger.log("进来了1："+activity.isMultiSelect + ":" + activity.isSelectMode )
        // The CheckBox is shown and synced from bean.isCheck only in select modes, and hidden
        // otherwise. bean.isCheck must be non-null here.
        if (activity.isSelectMode || activity.isMultiSelect) {
            Logger.log("进来了："+activity.isMultiSelect + ":" + activity.isSelectMode )
            checkBox.element!!.visibility = View.VISIBLE
            // 绑定数据状态到CheckBox
            checkBox.element!!.isChecked = bean?.isCheck!!
        } else {
            // GONE rather than INVISIBLE, so the hidden box takes no space in the row.
            checkBox.element!!.visibility = View.GONE
        }

        // A new formatter is built on every bind. The output pattern is year/month/day
        // hour:minute.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // 时间格式化
        holder?.setText(R.id.item_files_list3_time, DateUtils.format(bean?.time!!, sdf))
        // 文件大小格式化
        val size = FileHelper.formatSize(bean?.size!!)
        // FileHelper.formatSize turns the raw byte count from bean.size into display text. A null
        // size fails at the !! just above.
        holder?.setText(R.id.item_files_list3_size, size)

        // 缩略图加载
        val thumb = Ref.ObjectRef<ImageView?>()
        // The ImageView goes into a Ref holder so ThumbnailLoadTask can keep hold of it after
        // convert returns.
        thumb.element = holder?.getView<ImageView>(R.id.item_files_list3_image)
        // Password-protected files always get the fixed lock icon, with no content thumbnail.
        if (bean?.isIspwd!!) {
            // The first argument is a drawable resource id rather than a path, so ImageLoader
            // shows the fixed pwdpdf image.
            ImageLoader.load(R.drawable.pwdpdf, thumb.element, R.drawable.weizhi)
        } else {
            // 根据文件类型加载不同图标
            if (FileTypeHelper.IMAGE.toUpperCase().contains(FileHelper.getFileType(bean?.path).toUpperCase())) {
                // The type test uppercases both sides and checks whether FileTypeHelper.IMAGE
                // contains the file type, so matching ignores case. Image types are tested before
                // video types, so a type listed in both is treated as an image.
                ImageLoader.load(bean?.path, thumb.element, R.drawable.jpg)
            } else if (FileTypeHelper.VIDEO.toUpperCase().contains(FileHelper.getFileType(bean?.path).toUpperCase())) {
                // Video thumbnails are built on TaskExecutor, off the UI thread. The task receives
                // the ImageView holder so it can set the image when done.
                val thumbnailLoadTask = ThumbnailLoadTask(bean, thumb, activity)
                // execute hands the task to TaskExecutor and returns. convert goes on to attach
                // listeners without waiting for the thumbnail.
                TaskExecutor.getInstance().execute(thumbnailLoadTask)
            } else {
                // Other types use a type icon from FileTypeHelper, with weizhi as the fallback.
                ImageLoader.load(
                    FileTypeHelper.getInstance().getThumbnail(activity,
                    FileHelper.getFileType(bean?.path), 1),
                    thumb.element,
                    R.drawable.weizhi
                )
            }
        }

        // The listener is attached after isChecked is set above, but on recycled rows the previous
        // listener is still live at that point. See the isPressed guard.
        checkBox.element?.setOnCheckedChangeListener { buttonView, isChecked ->
            onItemCheckChanged(bean, activity, checkBox, list, txtName, buttonView, isChecked)
        }

        // Setting a new click listener replaces the one from the previous bind of this view. The
        // same Ref holders are passed so a click can update this row's CheckBox and marquee.
        holder?.itemView?.setOnClickListener { view ->
            onItemClick(bean, activity, list, txtName, checkBox, view)
        }

    }

    /**
     * The helpers take everything they use as parameters and read no adapter fields. They change
     * the bean objects held in list directly, so selection state lives in the data rather than in
     * the views.
     */
    companion object {
        /**
         * Runs when the user taps a row's CheckBox. Every check is done before bean.isCheck is
         * written, so a rejected selection reverts the box and leaves the bean unchecked.
         * Unchecking skips all limits.
         */
        fun onItemCheckChanged(bean: FileInForBean?, activity: FileListActivity, chebox: Ref.ObjectRef<CheckBox?>, list: List<FileInForBean>, textView: Ref.ObjectRef<TextView?>, buttonView: CompoundButton, isChecked: Boolean) {
            // Logs every call, including the ones that the isPressed guard then discards.
            Logger.log("进来了3")
            // 仅处理用户手动触发（点击）的状态变化，忽略代码设置导致的触发
            if (!buttonView.isPressed) return

            // Only a move to checked runs the size, batch and count rules. An uncheck goes
            // straight to the isCheck write and updateSelection below.
            if (isChecked) {
                // 100 * 1024 * 1024 = 104,857,600 bytes. The five titles listed here are exempt
                // from this cap and from the configurable cap below.
                if (FileUtils.getFileSize(bean?.path) > 100 * 1024 * 1024 && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
                    // The box is reverted before the dialog opens, so the screen never shows a
                    // selection that the bean does not record.
                    chebox!!.element!!.isChecked = false
                    // showDialog gets null for its other two arguments. The early return skips
                    // both the isCheck write and updateSelection.
                    activity.showDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                } else if (App.isVip == "1" && FileUtils.getFileSize(bean?.path) > App.fileMaxSize * 1024 * 1024 && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
                    // This is the VIP cap. App.isVip must be the string "1" and the file larger
                    // than App.fileMaxSize megabytes. For example, a fileMaxSize of 20 gives 20 *
                    // 1024 * 1024 = 20,971,520 bytes. Because it is tested only after the 100 MB
                    // cap passes, it can only matter when fileMaxSize is below 100.
                    chebox!!.element!!.isChecked = false
                    // The measured size and the current handleType are passed so the activity can
                    // build its own message.
                    activity.showSizeLimitDialog(FileUtils.getFileSize(bean?.path), activity.handleType)
                    return
                }

                // 多选模式下的单文件批量操作
                val selectedCount = activity.selectedCount()
                // selectedCount was read before bean.isCheck changes, so it does not include this
                // item. For example, with two files already checked, every limit below compares 2
                // against its maximum.
                if (activity.isMultiSelect) {
                    // When batchConvertFlag is 0 outside ZIP, a second pick is not added to the
                    // selection. Instead the batch dialog opens, and the new box is reverted.
                    if (App.batchProcess == 0 && activity.titleText != "ZIP压缩") {
                        // With selectedCount 0 this test fails, so the first pick falls through
                        // and is checked like any other.
                        if (selectedCount > 0) { // 已有选中文件时触发批量转换
                            val lastChecked = Ref.ObjectRef<FileInForBean>()
                            // Starting from a new FileInForBean means the listener always gets a
                            // non-null element, even if the loop finds nothing checked.
                            lastChecked.element = FileInForBean()
                            // After the loop, lastChecked holds the last checked item in list
                            // order. It keeps the empty default only if no item is checked.
                            for (i in list) {
                                if (i.isCheck) {
                                    lastChecked.element = i
                                }
                            }
                            // The listener receives the Ref holder, not the bean itself, and it is
                            // built with the activity it will act on.
                            val listener = BatchConvertCheckListener(activity, lastChecked)
                            chebox!!.element!!.isChecked = false
                            activity.showActionDialog("批量转换", listener, activity.handleType)
                            // Returning here leaves bean.isCheck false and skips updateSelection,
                            // so the selection count does not change.
                            return
                        }
                    } else {
                        // 检查多选限制
                        if (activity.isMultiSelect) {
                            // A fileLimitNum other than 0 turns on the cap from getMaxSelectCount.
                            // When it is 0, only the same-name rule and the getMaxFileCount rule
                            // apply.
                            if (App.fileLimitNum != 0
                            ) {
                                // A max of -1 is replaced by 0, and this selection passes without
                                // a count comparison. From then on selectedCount >= 0 blocks every
                                // further selection while the limit flag is on.
                                if (activity.getMaxSelectCount() == -1) {
                                    activity.setMaxSelectCount(0)
                                } else if (selectedCount >= activity.getMaxSelectCount()) {
                                    // For example, with a maximum of 3 and three files already
                                    // selected, this fourth pick is reverted and showLimitTip
                                    // explains the limit for the current handleType.
                                    chebox!!.element!!.isChecked = false
                                    activity.showLimitTip(activity.handleType);
                                    return
                                }
                            }

                            // The name must be non-null here. It is read before the same-name
                            // test, whichever title is active.
                            val name = bean?.name!!
                            // 同名文件不允许多选
                            if (activity.hasSameName(name) && activity.titleText == "ZIP压缩") {
                                // The same-name rejection applies only under the ZIP title. Under
                                // other titles, files with the same name can be selected together.
                                chebox.element!!.isChecked = false
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }

                            // 总数量限制
                            if (selectedCount >= activity.getMaxFileCount()) {
                                // For example, if getMaxFileCount returns 9 and nine files are
                                // selected, the tenth pick is reverted and the toast shows the
                                // number 9.
                                chebox.element!!.isChecked = false
                                ToastUtils.show("最多可以选择" + activity.getMaxFileCount() + "份文件!")
                                return
                            }

                        }

                    }
                }
                // A checked row's name keeps marquee scrolling on, matching the bind-time rule for
                // non-select mode.
                textView!!.element!!.isSelected = true
                // Storing isgundong on the bean lets the next convert keep this name scrolling
                // while a select mode is active.
                bean?.isgundong = true
            }
            // 同步数据状态
            bean?.isCheck = isChecked
            // Reached for both checking and unchecking. The count is recomputed after the bean is
            // updated.
            activity.updateSelection(activity.selectedCount())
        }

        /**
         * 条目点击事件：非选择模式下打开文件，选择/多选模式下切换选中状态
         */
        internal fun onItemClick(bean: FileInForBean?, activity: FileListActivity, list: List<FileInForBean>, txtName: Ref.ObjectRef<TextView?>, checkBox: Ref.ObjectRef<CheckBox?>, it: View?) {

            // 文件大小限制检查
            if (FileUtils.getFileSize(bean?.path) > 100 * 1024 * 1024 && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
                // Only this branch dismisses loading before showing its dialog.
                activity.dismissLoading()
                // The size checks run before the mode check. In a select mode, an oversized file's
                // tap therefore shows this dialog and leaves its check state as it was.
                activity.showDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            } else if (App.isVip == "1" && FileUtils.getFileSize(bean?.path) > App.fileMaxSize * 1024 * 1024 && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
                // This is the same VIP cap as in onItemCheckChanged. Going over it stops the tap
                // before anything opens or toggles.
                activity.showSizeLimitDialog(FileUtils.getFileSize(bean?.path), activity.handleType)
            } else {
                // 非选择模式下直接打开文件
                if (!activity.isSelectMode && !activity.isMultiSelect) {
                    // isOpenDirect is tested before any handleType, so when it is set it overrides
                    // all of the routing below.
                    if (activity.isOpenDirect) {
                        try {
                            // checkFile runs before any screen is opened or the activity finished.
                            // If it throws, nothing after it in the try runs. Only messages
                            // containing "password" lead to the password dialog.
                            activity.checkFile(bean?.path, "", bean)
                            // Merge mode opens the merge screen. Otherwise the path goes back to
                            // the caller through setResult, and finish follows in both cases.
                            if (activity.isMergeMode) {
                                // The merge screen receives the raw path together with type and
                                // title, rather than the Gson-encoded bean that the other screens
                                // get.
                                val intent = Intent(activity, PdfMergeActivity::class.java)
                                intent.putExtra("type", activity.handleType)
                                intent.putExtra("title", activity.titleText)
                                intent.putExtra("path", bean?.path)
                                intent.putExtra("pwd", "")
                                activity.startActivity(intent)
                            } else {
                                val intent = Intent()
                                intent.putExtra("path", bean?.path)
                                intent.putExtra("pwd", "")
                                // RESULT_OK carries the path and an empty pwd back to whichever
                                // screen started this list for a result.
                                activity.setResult(Activity.RESULT_OK, intent)
                            }

                            activity.finish()
                        } catch (e: Exception) {
                            // Calling toString on the message turns a null message into the text
                            // "null", so an exception with no message ends in the generic toast.
                            if ((e.message.toString()).contains("password"))
                                // The bean is passed to the password dialog so the same file can
                                // be processed once a password is given.
                                activity.showPasswordDialog(bean)
                            else
                                ToastUtils.show("解析pdf文件失败!")
                        }
                    } else if (activity.handleType == "fileread") { //  文档阅读
                        // Only PDFs go through checkFile here. Other documents open in the viewer
                        // without it.
                        if (FileHelper.getFileType(bean?.path).toUpperCase().contains("PDF")) {
                            try {
                                activity.checkFile(bean?.path, "", bean)
                                // The viewer gets the path and uses the extra key "password",
                                // whereas the direct-return branch above uses "pwd".
                                val intent = Intent(activity, TbsWebviewActivity::class.java)
                                intent.putExtra("path", bean?.path)
                                intent.putExtra("password", "")
                                intent.putExtra("title", activity.titleText)
                                intent.putExtra("handleType", activity.handleType)
                                activity.startActivity(intent)
                                activity.finish()
                            } catch (e: Exception) {
                                if ((e.message.toString()).contains("password"))
                                    activity.showPasswordDialog(bean)
                                else
                                    ToastUtils.show("解析pdf文件失败!")
                            }
                        } else {
                            // Non-PDF documents get the same extras as PDFs but are not checked
                            // first.
                            val intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", bean?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.titleText)
                            intent.putExtra("handleType", activity.handleType)
                            activity.startActivity(intent)
                            activity.finish()
                        }
                    } else if (activity.handleType == "pdftoimage" || activity.handleType == "pdfgetimage" || activity.handleType == "pdfrotate") { // pdf转图片
                        try {
                            activity.checkFile(bean?.path, "", bean)
                            val intent = Intent(activity, PdfToImageActivity::class.java)
                            // Gson serializes the whole bean, including isCheck, number and path,
                            // into a single string extra called "data".
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("type", activity.handleType)
                            intent.putExtra("title", activity.titleText)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if ((e.message.toString()).contains("password"))
                                activity.showPasswordDialog(bean)
                            else
                                ToastUtils.show("解析pdf文件失败!")
                        }
                    } else if (activity.handleType == "wordtoimage" || activity.handleType == "ppttoimage" || activity.handleType == "exceltoimage") {
                        // Word, PPT and Excel sources share PdfToImageActivity with the PDF
                        // branch, but they skip checkFile.
                        val intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.handleType)
                        intent.putExtra("title", activity.titleText)
                        activity.startActivity(intent)
                        activity.finish()
                    } else if (activity.handleType == "pdfcompress") { // pdf压缩
                        try {
                            activity.checkFile(bean?.path, "", bean)
                            // The compress screen is opened only after checkFile returns. A throw
                            // sends control to the catch, and the list stays open.
                            val intent = Intent(activity, PdfCompressActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.titleText)
                            intent.putExtra("type", activity.handleType)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if ((e.message.toString()).contains("password"))
                                activity.showPasswordDialog(bean)
                            else
                                ToastUtils.show("解析pdf文件失败!")
                        }

                    } else if (activity.handleType == "videocompress" || activity.handleType == "wordcompress" || activity.handleType == "pptcompress") { //  视频压缩
                        // Video, Word and PPT compression reuse PdfCompressActivity with no
                        // checkFile step. The extras are the same as for PDF compression, but type
                        // and title are put in the opposite order.
                        val intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.handleType)
                        intent.putExtra("title", activity.titleText)
                        activity.startActivity(intent)
                        activity.finish()
                    } else if (activity.handleType == "pdfsign") { // pdf签名
                        try {
                            activity.checkFile(bean?.path, "", bean)
                            // The sign screen is reached only when checkFile returns without
                            // throwing.
                            val intent = Intent(activity, PdfSignActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.titleText)
                            intent.putExtra("type", activity.handleType)
                            activity.startActivity(intent)
                            // Loading is dismissed on both success and failure before finish or
                            // the dialog.
                            activity.dismissLoading()
                            activity.finish()
                        } catch (e: Exception) {
                            // This dismissal runs before the password dialog or the toast, so
                            // neither of them appears over a loading indicator.
                            activity.dismissLoading()
                            if ((e.message.toString()).contains("password"))
                                activity.showPasswordDialog(bean)
                            else
                                ToastUtils.show("解析pdf文件失败!")
                        }
                    } else if (activity.handleType == "pdfsplit") { // pdf拆分
                        // The page test runs inside the try, but ToastUtils.show and the return do
                        // not throw, so the catch is never reached from here.
                        try {
                            // Counts of 0 and 1 block splitting. Negative counts pass, so -1 is
                            // not treated as too short. The same test repeats after checkFile.
                            if (bean?.number!! < 2 && bean?.number!! > -1) {
                                // For example, a number of 1 or 0 shows this toast, while 5 or -1
                                // goes on to checkFile.
                                ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                // The return leaves onItemClick at once, and the list is not
                                // finished.
                                return
                            }
                            // checkFile receives the bean, so the second test sees whatever page
                            // count the bean holds once checkFile returns.
                            activity.checkFile(bean?.path, "", bean)
                            if (bean?.number!! < 2 && bean?.number!! > -1) {
                                ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                return
                            }
                            // The split screen opens only when both page tests pass and checkFile
                            // did not throw.
                            val intent = Intent(activity, PdfSplitActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.titleText)
                            intent.putExtra("type", activity.handleType)
                            activity.startActivity(intent)
                            activity.finish()

                        } catch (e: Exception) {
                            if ((e.message.toString()).contains("password"))
                                activity.showPasswordDialog(bean)
                            else
                                ToastUtils.show("解析pdf文件失败!")
                        }
                    } else if (activity.handleType == "pdfdecode") { // pdf解密
                        try {
                            activity.checkFile(bean?.path, "", bean)
                            // Decryption is started on the activity itself. No new screen opens
                            // and the list is not finished.
                            activity.decodePdf()
                        } catch (e: Exception) {
                            if ((e.message.toString()).contains("password"))
                                activity.showPasswordDialog(bean)
                            else
                                ToastUtils.show("解析pdf文件失败!")
                        }
                    } else if (activity.handleType == "cadtoimage" || activity.handleType == "cadversion") { // cad转图片
                        // Unlike most branches, the CAD and pack screens are opened without
                        // finish, so this list stays on the back stack.
                        val intent = Intent(activity, CadToImageActivity::class.java)
                        // The CAD screen receives the Gson-encoded bean and is never passed
                        // through checkFile.
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("type", activity.handleType)
                        intent.putExtra("title", activity.titleText)
                        activity.startActivity(intent)
                    } else if (activity.handleType == "filepack") { // 文件打包
                        // The pack screen gets no password extra, only data, title and type.
                        val intent = Intent(activity, ZipFileActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("title", activity.titleText)
                        intent.putExtra("type", activity.handleType)
                        activity.startActivity(intent)
                    } else {
                        // This is the fallback for every other handleType. PDFs are checked first,
                        // and other types open the same screen unchecked.
                        if (FileHelper.getFileType(bean?.path).toUpperCase().contains("PDF")) {
                            try {
                                activity.checkFile(bean?.path, "", bean)
                                // PdfToWordActivity is the shared target of this fallback,
                                // whichever handleType is active.
                                val intent = Intent(activity, PdfToWordActivity::class.java)
                                intent.putExtra("data", Gson().toJson(bean))
                                intent.putExtra("password", "")
                                intent.putExtra("type", activity.handleType)
                                intent.putExtra("title", activity.titleText)
                                activity.startActivity(intent)
                                activity.finish()
                            } catch (e: Exception) {
                                if ((e.message.toString()).contains("password"))
                                    activity.showPasswordDialog(bean)
                                else
                                    ToastUtils.show("解析pdf文件失败!")
                            }
                        } else {
                            // Unsupported archives stop here with a toast. Supported ones open
                            // without finishing the list.
                            if (activity.titleText == "解压文件") {
                                // The file type from FileHelper is tested against FileTypeHelper's
                                // list of unsupported archives.
                                if (FileTypeHelper.getInstance().isUnsupportedArchive(FileHelper.getFileType(bean?.path))) {
                                    ToastUtils.show("该文件不支持解压!")
                                    // Returning leaves the list open with nothing started.
                                    return
                                } else {
                                    // Supported archives open PdfToWordActivity with the same
                                    // extras as the other fallback cases.
                                    val intent = Intent(activity, PdfToWordActivity::class.java)
                                    intent.putExtra("data", Gson().toJson(bean))
                                    intent.putExtra("type", activity.handleType)
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", activity.titleText)
                                    activity.startActivity(intent)
                                }
                            } else {
                                val intent = Intent(activity, PdfToWordActivity::class.java)
                                intent.putExtra("data", Gson().toJson(bean))
                                intent.putExtra("type", activity.handleType)
                                intent.putExtra("password", "")
                                intent.putExtra("title", activity.titleText)
                                activity.startActivity(intent)
                                // In this branch titleText already differs from the 解压文件 title, so
                                // the list always finishes after the screen opens.
                                if (activity.titleText != "解压文件") {
                                    activity.finish()
                                }

                            }

                        }
                    }
                } else {
                    // 选择/多选模式下切换选中状态
                    val check = bean?.isCheck!!
                    // Only the move to checked is gated by the batch, count and name rules.
                    // Unchecking always succeeds.
                    if (!check) {
                        // The count is read before the toggle, so it excludes this item, just as
                        // in onItemCheckChanged.
                        val selectedCount = activity.selectedCount()
                        if (activity.isMultiSelect) {
                            // App.batchProcess 0 under a title other than the ZIP title sends
                            // every pick after the first to the batch dialog instead of adding it.
                            if (App.batchProcess == 0 && activity.titleText != "ZIP压缩") {
                                // Same batch-convert branch as in onItemCheckChanged. The box is
                                // untouched here because bean.isCheck is never flipped on this
                                // path.
                                if (selectedCount > 0) { // 已有选中文件时触发批量转换
                                    val lastChecked = Ref.ObjectRef<FileInForBean>()
                                    // The default element keeps the listener's holder non-null if
                                    // the loop finds nothing checked.
                                    lastChecked.element = FileInForBean()
                                    for (i in list) {
                                        if (i.isCheck) {
                                            lastChecked.element = i
                                        }
                                    }
                                    // The click path uses BatchConvertClickListener, while the
                                    // CheckBox path uses BatchConvertCheckListener. Both receive
                                    // the activity and the last checked bean.
                                    val listener = BatchConvertClickListener(activity, lastChecked)
                                    activity.showActionDialog("批量转换", listener, activity.handleType)
                                    // Returning before the toggle leaves this bean unchecked and
                                    // skips updateSelection.
                                    return
                                }
                            } else {
                                // 检查多选限制
                                if (activity.isMultiSelect) {
                                    if (App.fileLimitNum != 0
                                    ) {
                                        // This is the same handling of a -1 maximum as in
                                        // onItemCheckChanged.
                                        if (activity.getMaxSelectCount() == -1) {
                                            activity.setMaxSelectCount(0)
                                        } else if (selectedCount >= activity.getMaxSelectCount()) {
                                            // No CheckBox needs reverting here, because
                                            // bean.isCheck has not changed yet.
                                            activity.showLimitTip(activity.handleType);
                                            return
                                        }
                                    }

                                    // The name must be non-null. It is read even when the ZIP
                                    // title is not active.
                                    val name = bean?.name!!
                                    // 同名文件不允许多选
                                    if (activity.hasSameName(name) && activity.titleText == "ZIP压缩") {
                                        ToastUtils.show("你好，暂不支持同名文件多选~")
                                        return
                                    }

                                    // 总数量限制
                                    if (selectedCount >= activity.getMaxFileCount()) {
                                        // For example, with a maximum of 9 and nine selected, this
                                        // tap shows the toast and changes nothing.
                                        ToastUtils.show( "最多可以选择" + activity.getMaxFileCount() + "份文件!")
                                        return
                                    }

                                }

                            }
                        }
                        // A newly checked row starts its marquee now, so it does not wait for the
                        // next bind.
                        txtName!!.element!!.isSelected = true
                        bean?.isgundong = true
                    }
                    // The toggle happens only after the rules pass, so the bean and the CheckBox
                    // stay in step.
                    bean?.isCheck = !bean.isCheck
                    // 反向同步到CheckBox（用户点击后更新UI）
                    checkBox!!.element!!.isChecked = bean?.isCheck!!
                    // The count is taken after the toggle. For example, if two were selected and
                    // this row was just checked, updateSelection receives 3.
                    activity.updateSelection(activity.selectedCount())
                }
            }
        }

    }
}
