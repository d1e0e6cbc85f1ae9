/*
 * Binds each file row of a file-picker list for FileListActivity and turns row clicks and checkbox
 * taps into either selection changes or navigation to a processing screen. convert reads the
 * activity's mode flags and file category to decide which views show. It queues the thumbnail on
 * ThreadPool and posts it back through runOnUiThread, then wires the checkbox and the row to the
 * two private handlers. Both handlers apply the same size and count limits against App's shared
 * static fields, write bean.isCheck and report the new count through updateSelectionUi. Outside
 * selection modes, onItemViewClick dispatches on getHandleType to a target activity, passing the
 * bean as Gson JSON or just its path, and finishes the list in most branches.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson

import java.util.Locale

import unnamed.ArchiveSupport
import unnamed.FileTypeUtils
import unnamed.FileUtils
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.ThreadPool
import unnamed.ToastUtils

/**
 * The activity is kept for the adapter's lifetime and read on every bind and click. Mode flags
 * changed on it therefore reach a row only when that row is next bound or clicked, and rows
 * already bound keep their last checkbox visibility.
 */
class FileListAdapter3(list: MutableList<FileInForBean>?, private val activity: FileListActivity) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list4, list) {
    /**
     * Views are fetched through holder?. and then forced with !!, so a null holder fails at the
     * first checkbox access. bean is mostly read through ?., which hands null paths to the loaders
     * instead of failing, except where !! is applied.
     */
    override fun convert(holder: BaseViewHolder?, bean: FileInForBean?) {
        val image = holder?.getView<ImageView>(R.id.item_files_list4_image)
        val filetype_tv = holder?.getView<TextView>(R.id.item_files_list4_video_list_type)
        // This is a LinearLayout, so its visibility governs everything placed inside it, not a
        // single label.
        val details_tv = holder?.getView<LinearLayout>(R.id.item_files_list4_bottom_layout)
        val chebox = holder?.getView<CheckBox>(R.id.item_files_list4_check)
        // The checkbox is shown and synced from bean.isCheck only in edit or multi-select mode; a
        // null bean or null isCheck throws here.
        if (activity.isEditMode || activity.isMultiSelect) {
            chebox!!.visibility = View.VISIBLE
            chebox.isChecked = bean?.isCheck!!
        } else {
            chebox!!.visibility = View.GONE
        }


        // Folder rows skip the type label and the size row; only the image is loaded from the
        // path.
        if (activity.getFileCategory() == ArchiveSupport.TYPE_FOLDER) {
            filetype_tv!!.visibility = View.GONE
            details_tv!!.visibility = View.GONE
            ImageLoader.load(bean?.path, image, R.drawable.jpg)
        } else {
            // Both views are made visible explicitly because a holder keeps whatever visibility
            // its previous bind set, including a folder bind.
            details_tv!!.visibility = View.VISIBLE
            filetype_tv!!.visibility = View.VISIBLE
            // The type label is lowercased with the default locale, while the type checks in
            // onItemViewClick uppercase it before matching "PDF".
            filetype_tv.text = FileTypeUtils.getFileType(bean?.path).lowercase(Locale.getDefault())
            // The size is fetched and formatted synchronously within the bind, unlike the
            // thumbnail below.
            holder?.setText(R.id.item_files_list4_video_list_size, FileTypeUtils.formatFileSize(FileUtils.getFileSize(bean?.path)))
            // Every bind queues a fresh task and nothing cancels earlier ones. Rebinding one row
            // three times queues three thumbnail loads, and each sets its bitmap on the same
            // captured image view whenever it finishes, in completion order.
            ThreadPool.instance().execute(object : Runnable {
                override fun run() {
                    // builds the preview off the main thread and shows it once ready
                    val thumbnail = FileTypeUtils.getThumbnail(activity, bean?.path)
                    // Views may only be changed on the main thread, so the bitmap made on the pool
                    // thread is handed back through runOnUiThread.
                    activity.runOnUiThread { image?.setImageBitmap(thumbnail) }
                }
            })
        }


        // Programmatic isChecked changes also reach this listener; onItemCheckChanged ignores them
        // by requiring button.isPressed.
        chebox?.setOnCheckedChangeListener { button, b ->
            onItemCheckChanged(bean, activity,  chebox, button, b)

        }

        // A row click either toggles selection or opens the file, depending on the activity's
        // mode.
        holder?.itemView?.setOnClickListener { view ->
            onItemViewClick(bean, activity,  chebox, view)


        }

    }

    /**
     * Each position gets its own view type, so a holder is only ever rebound to its own row and
     * the thumbnail posted from the background task at 56 cannot land in a different row.
     */
    override fun getItemViewType(position: Int): Int {
       
        // No two positions share a type, so RecyclerView never reuses a holder made for one
        // position at another. This keeps each row's captured views and listeners tied to that
        // row, at the cost of normal recycling across rows.
        return position

    }

    /**
     * In edit or multi-select mode this toggles the row's selection within the size and count
     * limits. Otherwise it opens the file in the screen chosen by the handle type, and usually
     * finishes the list.
     */
    private fun onItemViewClick(bean: FileInForBean?, activity: FileListActivity, chebox: CheckBox?, view: View) {

        // files over 100 MB are rejected except for these tools
        if (FileUtils.getFileSize(bean?.path) > 104857600L && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
            // Loading is dismissed before the dialog so a spinner shown by the activity does not
            // stay over the rejection.
            activity.dismissLoading()
            activity.showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
            return
        }
        // A second cap applies only when vipState is "1": maxFileSizeMb of 20 gives 20 × 1024 ×
        // 1024 = 20,971,520 bytes. The same titles are exempt as above.
        if (App.isVip == "1" && FileUtils.getFileSize(bean?.path) > App.fileMaxSize * 1024 * 1024 && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
            // Unlike the flat cap, this dialog receives the actual byte size and the handle type.
            activity.dismissLoading()
            activity.showOverSizeDialog(FileUtils.getFileSize(bean?.path), activity.getHandleType())
            return
        }
        // This branch ends either in an early return or in the toggle below. A rejected selection
        // therefore leaves both isCheck and the checkbox unchanged.
        if (activity.isEditMode || activity.isMultiSelect) {
            // Limits apply only when selecting; unchecking an item always succeeds.
            if (!bean?.isCheck!!) {
                // The count is taken before this bean flips, so it covers only the other selected
                // rows. With two rows already checked, tapping a third sees 2.
                val currentCount = activity.getSelectedCount()


                // Edit mode without multi-select skips every count limit; only the two size checks
                // above apply.
                if (activity.isMultiSelect) {
                    // With vipLevel 0 outside the ZIP title, a vipState of "1" allows a single
                    // file only. Otherwise the cap is getMaxSelectCount: with a max of 5 and 5
                    // already chosen, the sixth is refused.
                    if (App.batchProcess == 0 && activity.titleText != "ZIP压缩") {
                        if (currentCount > 0 && App.isVip == "1") {

                            ToastUtils.showVipNotice("您好，您开通的会员暂不支持批量转换功能。")
                            return
                        } else if (currentCount >= activity.getMaxSelectCount()) {

                            ToastUtils.show("最多可以选择" + activity.getMaxSelectCount() + "份文件!")
                            return
                        }
                    } else {
                        if (activity.isMultiSelect) {
                            // Duplicate names block selection only under the ZIP title.
                            if (activity.isDuplicateName(bean?.name!!) && activity.titleText == "ZIP压缩") {

                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }

                            if (currentCount >= activity.getMaxSelectCount()) {

                                ToastUtils.show("最多可以选择" + activity.getMaxSelectCount() + "份文件!")
                                return
                            }
                        }
                    }
                }
                // isgundong is only ever set to true by this adapter; unselecting a row leaves it
                // set.
                bean?.isgundong = true
            }
            // The count passed to updateSelectionUi is read after the toggle, so it includes this
            // change. Setting the checkbox here does not pass the isPressed check.
            bean?.isCheck = !(bean?.isCheck)!!
            // The bean is updated first and the checkbox second, so the view mirrors the stored
            // value.
            chebox!!.isChecked = (bean?.isCheck)!!

            activity.updateSelectionUi(activity.getSelectedCount())
        } else {


            // Single-file mode either opens the merge screen or returns the path to the caller
            // through setResult; both paths then finish.
            if (activity.isSingleFileMode) {
                // The try spans history, intent construction and navigation, so an exception from
                // any of them lands in the shared catch.
                try {
                    // saveHistory runs before navigation, so if it throws, no screen opens and the
                    // list stays.
                    FileListActivity.saveHistory(activity, bean?.path, "", bean!!)

                    if (activity.isMerge) {
                        // Merge passes the path under "path" and the password under "pwd", while
                        // the reading screen below uses "password".
                        val intent = Intent(activity, PdfMergeActivity::class.java)
                        intent.putExtra("type", activity.getHandleType())

                        intent.putExtra("title", activity.titleText)


                        intent.putExtra("path", bean?.path)
                        intent.putExtra("pwd", "")
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", bean?.path)
                        intent.putExtra("pwd", "")

                        // setResult only records the result. It is delivered to the caller when
                        // finish runs below.
                        activity
                            .setResult(Activity.RESULT_OK, intent)
                    }

                    activity.dismissLoading()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoading()
                    // Only a message containing "password" leads to the password prompt; other
                    // failures dismiss loading and show a toast.
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordInput(bean!!)
                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }
                // This return runs after both success and failure, so single-file mode never
                // reaches the handle-type dispatch below.
                return
            }

            // For reading, only PDFs go through saveHistory and the password handling; other types
            // open directly without history.
            if (activity.getHandleType() == "fileread") {
                // contains is used rather than equals, so any type string that includes PDF after
                // uppercasing takes the PDF path.
                val uppercase = FileTypeUtils.getFileType(bean?.path).uppercase(Locale.getDefault())
                if (uppercase.contains("PDF")) {
                    try {
                        FileListActivity.saveHistory(activity, bean?.path, "", bean!!)
                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", bean?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.titleText)
                        intent.putExtra("handleType", activity.getHandleType())
                        activity.startActivity(intent)
                        // In every navigating branch, loading is dismissed after startActivity and
                        // finish follows, so the list closes only once the next screen has been
                        // requested.
                        activity.dismissLoading()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoading()

                        if (e.message.toString().contains("password")) {
                            activity.showPasswordInput(bean!!)

                        } else {
                            ToastUtils.show("解析pdf文件失败!")
                        }
                    }
                } else {
                    // Non-PDF reading has no try, so an exception here propagates out of the click
                    // handler instead of showing the parse toast.
                    val intent = Intent(activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", bean?.path)
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.titleText)
                    intent.putExtra("handleType", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                }

            } else if (activity.getHandleType() == "pdftoimage" || activity.getHandleType() == "pdfgetimage" || activity.getHandleType() == "pdfrotate") {
                // The three PDF page tools share PdfToImageActivity and are told apart by the type
                // extra.
                try {
                    FileListActivity.saveHistory(activity, bean?.path, "", bean!!)
                    val intent = Intent(activity, PdfToImageActivity::class.java)
                    // The whole bean is serialized at click time, so the target receives its
                    // fields, including isCheck and number, as they stand now.
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.titleText)
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoading()

                    if (e.message.toString().contains("password")) {
                        activity.showPasswordInput(bean!!)

                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }

            } else if (activity.getHandleType() == "wordtoimage" || activity.getHandleType() == "ppttoimage" || activity.getHandleType() == "exceltoimage") {
                // Office-to-image types skip saveHistory, so no password prompt can arise here.
                val intent = Intent(activity, PdfToImageActivity::class.java)
                // These three office types reuse the PDF-to-image screen and differ only by the
                // type extra.
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("type", activity.getHandleType())
                intent.putExtra("title", activity.titleText)
                activity.startActivity(intent)
                activity.dismissLoading()
                activity.finish()
            } else if (activity.getHandleType() == "pdfsign") {
                try {
                    FileListActivity.saveHistory(activity, bean?.path, "", bean!!)
                    val intent = Intent(activity, PdfSignActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.titleText)
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoading()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordInput(bean!!)

                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }
            } else if (activity.getHandleType() == "pdfcompress") {
                try {
                    FileListActivity.saveHistory(activity, bean?.path, "", bean!!)
                    // PdfCompressActivity also serves the video, Word and PPT compression types
                    // below; the type extra tells them apart.
                    val intent = Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.titleText)
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoading()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordInput(bean!!)

                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }

            } else if (activity.getHandleType() == "videocompress" || activity.getHandleType() == "wordcompress" || activity.getHandleType() == "pptcompress") {

                // There is no try here, so an exception while starting this screen is not turned
                // into a toast.
                val intent = Intent(activity, PdfCompressActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("type", activity.getHandleType())
                intent.putExtra("title", activity.titleText)
                activity.startActivity(intent)
                activity.dismissLoading()
                activity.finish()
            } else if (activity.getHandleType() == "pdfsplit") {
                try {
                    // Page counts of 0 or 1 are refused; negative counts pass.
                    if (bean?.number!! < 2 && bean.number > -1) {

                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                        return
                    }
                    FileListActivity.saveHistory(activity, bean.path, "", bean)
                    // The check repeats after saveHistory, so the split is refused whatever number
                    // holds once that call returns.
                    if (bean.number < 2 && bean.number > -1) {

                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                        return
                    }
                    val intent = Intent(activity, PdfSplitActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.titleText)
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoading()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordInput(bean!!)

                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }
            } else if (activity.getHandleType() == "pdfdecode") {
                try {
                    FileListActivity.saveHistory(activity, bean?.path, "", bean!!)
                    // Loading is dismissed before decodePdf is called, and the list is not
                    // finished on success.
                    activity.dismissLoading()
                    // Decoding stays on this activity; the list is not finished.
                    activity.decodePdf()
                } catch (e: Exception) {
                    activity.dismissLoading()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordInput(bean!!)

                    } else {
                        ToastUtils.show("解析pdf文件失败!")
                    }
                }

            } else if (activity.getHandleType() == "cadtoimage" || activity.getHandleType() == "cadversion") {
                // The CAD types skip history and the password catch, like the other non-PDF
                // branches.
                val intent = Intent(activity, CadToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.titleText)
                intent.putExtra("type", activity.getHandleType())
                activity.startActivity(intent)
                activity.dismissLoading()
                activity.finish()
            } else if (activity.getHandleType() == "filepack") {
                // Packing sends no password extra.
                val intent = Intent(activity, ZipFileActivity::class.java)
                intent.putExtra("data", Gson().toJson(bean))

                intent.putExtra("title", activity.titleText)
                intent.putExtra("type", activity.getHandleType())
                activity.startActivity(intent)
                activity.dismissLoading()
                activity.finish()
            } else {

                // Any other handle type routes by file type: PDFs get history and the password
                // handling, other types do not.
                val uppercase = FileTypeUtils.getFileType(bean?.path).uppercase(Locale.getDefault())
                if (uppercase.contains("PDF")) {
                    try {
                        FileListActivity.saveHistory(activity, bean?.path, "", bean!!)
                        // A PDF that reaches this fallback opens PdfToWordActivity whatever the
                        // handle type is, and the type extra carries that handle type along.
                        val intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.titleText)
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoading()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordInput(bean!!)

                        } else {
                            ToastUtils.show("解析pdf文件失败!")
                        }
                    }
                } else {
                    // Unsupported archive types are refused only under the extract title.
                    if (activity.titleText == "解压文件" && ArchiveSupport.instance().isUnsupported(FileTypeUtils.getFileType(bean?.path))) {
                        ToastUtils.show("该文件不支持解压!")
                        return
                    }
                    // Non-PDF fallbacks open the same screen as PDFs, but without history or a
                    // catch.
                    val intent = Intent(activity, PdfToWordActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.titleText)
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()

                    // Under the extract title the list stays open after the target screen starts.
                    if (activity.titleText != "解压文件") {
                        activity.finish()
                    }
                }
            }
        }

    }

    /**
     * This applies the same limits as onItemViewClick, but reverts the checkbox instead of leaving
     * it unchanged, because the box has already flipped.
     */
    private fun onItemCheckChanged(bean: FileInForBean?, activity: FileListActivity, chebox: CheckBox, button: CompoundButton, isChecked: Boolean) {
        // The log runs on every change, including changes set in code, because it sits before the
        // isPressed test.
        Logger.log("进来了2")
        // Everything below runs only under this test, including unchecking, so a change that fails
        // it leaves bean.isCheck untouched.
        if (button.isPressed) {
            // Only a new check is validated; unchecking skips straight to the store below.
            if (isChecked) {
                // files over 100 MB are rejected except for these tools
                if (FileUtils.getFileSize(bean?.path) > 104857600L && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
                    // Reverting the box fires this listener again with isChecked false, and
                    // bean.isCheck is never set true on this path.
                    chebox.isChecked = false
                    activity.showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                }

                if (App.isVip == "1" && FileUtils.getFileSize(bean?.path) > App.fileMaxSize * 1024 * 1024 && activity.titleText != "文档阅读" && activity.titleText != "ZIP压缩" && activity.titleText != "解压文件" && activity.titleText != "图片压缩" && activity.titleText != "视频压缩") {
                    chebox.isChecked = false
                    activity.showOverSizeDialog(FileUtils.getFileSize(bean?.path), activity.getHandleType())
                    return
                }
                // This is read before this bean's isCheck changes at 424, so it reflects the
                // selection without this item.
                val currentCount = activity.getSelectedCount()
                // As in the click path, edit mode without multi-select skips the count limits and
                // keeps only the size checks.
                if (activity.isMultiSelect) {
                    if (App.batchProcess == 0 && activity.titleText != "ZIP压缩") {
                        if (currentCount > 0 && App.isVip == "1") {
                            chebox.isChecked = false
                            ToastUtils.showVipNotice("您好，您开通的会员暂不支持批量转换功能。")
                            return
                        } else if (currentCount >= activity.getMaxSelectCount()) {
                            chebox.isChecked = false
                            ToastUtils.show("最多可以选择" + activity.getMaxSelectCount() + "份文件!")
                            return
                        }
                    } else {
                        if (activity.isMultiSelect) {
                            // As in the click path, the name is forced and checked for duplicates
                            // before the title test, so a null name throws under any title.
                            if (activity.isDuplicateName(bean?.name!!) && activity.titleText == "ZIP压缩") {
                                chebox.isChecked = false
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return
                            }
                            if (currentCount >= activity.getMaxSelectCount()) {
                                chebox.isChecked = false
                                ToastUtils.show("最多可以选择" + activity.getMaxSelectCount() + "份文件!")
                                return
                            }
                        }
                    }
                }
                // As in the click path, isgundong is set only when a row is selected.
                bean?.isgundong = true
            }
            // Unchecking reaches here directly, with no limits applied.
            bean?.isCheck = isChecked

            // The count is read after isCheck is stored, so it includes this change: with two rows
            // already checked, checking one more reports 3.
            activity.updateSelectionUi(activity.getSelectedCount())
        }
    }


}
