/*
 * Binds FileInForBean rows into a file list for FileListActivity and decides what a tap on a row
 * does. convert sets up each row's thumbnail, type label and size for either the image library or
 * the file library, then attaches a checkbox listener and a row click listener. In multi- or
 * batch-select mode both listeners run the same size, membership and count checks before flipping
 * bean.isCheck and asking the activity to refresh its checked count. Outside those modes a click
 * picks a target screen from the activity's handle type, usually parsing PDFs with loadPdfInfo
 * first, then starts that screen and finishes the list. Selection state is kept on the beans and
 * in the activity, not in the adapter.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import unnamed.FileSizeUtil
import unnamed.FileTypeManager
import unnamed.FileUtil
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.ThreadPool
import unnamed.ToastUtil

/**
 * The Ref wrapper is read once here: list.element is passed to the base adapter at construction,
 * so pointing the Ref at a new list later does not change what this adapter shows.
 */
class FileListAdapter(list : Ref.ObjectRef<List<FileInForBean>>, val activity : FileListActivity) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list4,list.element) {

    /**
     * Runs for every bound row, including recycled ones, so each view state set here must be set
     * again for every bean. Both parameters are nullable, but the body force-unwraps them in many
     * places and so needs both to be present.
     */
    override fun convert(holder: BaseViewHolder?, bean: FileInForBean?) {
        val image = holder?.getView<ImageView>(R.id.item_files_list4_image)
        val fileType = holder?.getView<TextView>(R.id.item_files_list4_video_list_type)
        // The size text itself lives inside this bottom layout and is set through the holder
        // further down.
        val fileSize = holder?.getView<LinearLayout>(R.id.item_files_list4_bottom_layout)

        var chebox = holder?.getView<CheckBox>(R.id.item_files_list4_check)
        // The checkbox is only made visible here and is synced to bean.isCheck. This happens
        // before the new listener below is attached, and any listener still left from a recycled
        // row ignores the change through its isPressed guard.
        if (activity.isMultiSelect()||activity.isBatchSelect()){//多选
            chebox!!.visibility = View.VISIBLE
            chebox!!.isChecked = bean?.isCheck!!
        }
        // Image-library mode shows only the picture, with no type or size. Every other library
        // type takes the file branch.
        if(activity.getLibraryType() == FileTypeManager.TYPE_IMAGE){//图片库
            fileType!!.visibility = View.GONE
            fileSize!!.visibility = View.GONE
            ImageLoader.load(bean?.path, image, R.drawable.jpg)
        } else {//文件库
            fileSize!!.visibility = View.VISIBLE
            fileType!!.visibility = View.VISIBLE
            // The extension from FileUtil is shown in lower case, so a path ending in .PDF shows
            // "pdf".
            fileType.text = FileUtil.getFileType(bean?.path).toLowerCase()
            holder?.setText(R.id.item_files_list4_video_list_size, FileUtil.formatFileSize(FileSizeUtil.getFileSize(bean?.path)))

            // Every bind in file-library mode hands the bean, the row's ImageView and the activity
            // to a new FileThumbTask. The task runs on the shared ThreadPool instead of inside
            // convert, so scrolling can queue one task per bound row.
            val assynctask=   FileThumbTask(bean,image,activity)
            ThreadPool.getInstance().execute(assynctask)

        }

        //选中监听
        chebox?.setOnCheckedChangeListener { buttonView, isChecked ->
            LogUtil.d("进来了")
            //只处理用户点击引起的选中变化
            if (buttonView!!.isPressed) {
                if (isChecked){
                    // 104857600 bytes is 100 × 1024 × 1024, the 100M named in the dialog. For
                    // example, a 150 MB file (157286400 bytes) is refused unless the page title is
                    // one of the five exempt titles: document reading, ZIP compress, unzip, image
                    // compress or video compress. Unchecking the box puts the view back in line
                    // with bean.isCheck, which stays false.
                    if ((FileSizeUtil.getFileSize(bean?.path))>104857600&&(activity.getPageTitle() != "文档阅读")&&(activity.getPageTitle() != "ZIP压缩")&&(activity.getPageTitle() != "解压文件")&&(activity.getPageTitle() != "图片压缩")&&(activity.getPageTitle() != "视频压缩")){
                        chebox!!.isChecked = false
                        activity.showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                        return@setOnCheckedChangeListener

                    }
                    // A second, lower limit applies only when App.isVip is "1": App.fileMaxSize is
                    // in megabytes, so with a value of 50 the limit is 52428800 bytes and a 60 MB
                    // file opens the size-limit dialog. The same five titles are exempt.
                    if (App.isVip=="1"&&((FileSizeUtil.getFileSize(bean?.path))>(App.fileMaxSize*1024*1024))&&(activity.getPageTitle() != "文档阅读")&&(activity.getPageTitle() != "ZIP压缩")&&(activity.getPageTitle() != "解压文件")&&(activity.getPageTitle() != "图片压缩")&&(activity.getPageTitle() != "视频压缩")){
                        chebox!!.isChecked = false
                        activity.showSizeLimitDialog(FileSizeUtil.getFileSize(bean?.path),activity.getHandleType())
                        return@setOnCheckedChangeListener

                    }
                    // The count is read before this bean is marked, so it does not include the
                    // current item. With a maximum of 9 and 9 already checked, the check at the
                    // limit refuses a tenth.
                    val chooseNun = activity.getCheckedCount()
                    if (activity.isBatchSelect()) {
                        // This branch covers batch mode when App.batchProcess is 0, outside the
                        // ZIP title. There, a member with isVip "1" may hold only one selection,
                        // while other users fall through to the plain maximum check. When
                        // batchProcess is non-zero, or on the ZIP page, the else branch applies
                        // instead.
                        if (App.batchProcess == 0 && activity.getPageTitle() != "ZIP压缩") {
                            if (chooseNun > 0) {
                                if (App.isVip == "1") {
                                    chebox.isChecked = false
                                    ToastUtil.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                    return@setOnCheckedChangeListener
                                }
                            }
                            if (chooseNun >= activity.getMaxChooseCount()) {
                                chebox.isChecked = false
                                ToastUtil.show("最多可以选择${activity.getMaxChooseCount()}份文件!")
                                return@setOnCheckedChangeListener
                            }
                        } else {
                            if (activity.isBatchSelect()) {
                                // Only on the ZIP page, a file whose name matches one already
                                // chosen (as judged by activity.hasSameName) is refused before the
                                // count check.
                                if (activity.hasSameName(bean?.name!!) && activity.getPageTitle() == "ZIP压缩") {
                                    chebox.isChecked = false
                                    ToastUtil.show("你好，暂不支持同名文件多选~")
                                    return@setOnCheckedChangeListener
                                }

                                if (chooseNun >= activity.getMaxChooseCount()) {
                                    chebox.isChecked = false
                                    ToastUtil.show("最多可以选择${activity.getMaxChooseCount()}份文件!")
                                    return@setOnCheckedChangeListener
                                }
                            }
                        }
                    }
                    // isgundong is set only when a box goes from unchecked to checked. Unchecking
                    // leaves it as it was.
                    bean?.isgundong = true
                }
                // The bean is updated first and the activity then recounts from its own data, so
                // updateCheckedCount reflects this change.
                bean?.isCheck = isChecked
                activity.updateCheckedCount(activity.getCheckedCount())
            }
        }




        // The whole row is also clickable. Its handler repeats the checkbox's size gates, and it
        // also calls dismissLoading because this path may run while the activity shows a loading
        // state.
        holder?.itemView?.setOnClickListener {
            //判断文件大小
            if((FileSizeUtil.getFileSize(bean?.path))>104857600&&(activity.getPageTitle() != "文档阅读")&&(activity.getPageTitle() != "ZIP压缩")&&(activity.getPageTitle() != "解压文件")&&(activity.getPageTitle() != "图片压缩")&&(activity.getPageTitle() != "视频压缩")){
                activity.dismissLoading()
                activity.showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                return@setOnClickListener

            }
            if (App.isVip=="1"&&((FileSizeUtil.getFileSize(bean?.path))>(App.fileMaxSize*1024*1024))&&(activity.getPageTitle() != "文档阅读")&&(activity.getPageTitle() != "ZIP压缩")&&(activity.getPageTitle() != "解压文件")&&(activity.getPageTitle() != "图片压缩")&&(activity.getPageTitle() != "视频压缩")){
                activity.dismissLoading()
                activity.showSizeLimitDialog(FileSizeUtil.getFileSize(bean?.path),activity.getHandleType())
                return@setOnClickListener

            }

            //多选
            if(activity.isMultiSelect() || activity.isBatchSelect()){
                // The checks only run when an item is about to become checked, so unchecking a
                // selected row is always allowed.
                if (!bean?.isCheck!!){
                    val chooseNun = activity.getCheckedCount()
                    if (activity.isBatchSelect()) {
                        if (App.batchProcess == 0 && activity.getPageTitle() != "ZIP压缩") {
                            if (chooseNun > 0) {
                                if (App.isVip == "1") {
                                    ToastUtil.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                    return@setOnClickListener
                                }
                            }
                            if (chooseNun >= activity.getMaxChooseCount()) {
                                ToastUtil.show("最多可以选择${activity.getMaxChooseCount()}份文件!")
                                return@setOnClickListener
                            }
                        } else {
                            if (activity.isBatchSelect()) {
                                if (activity.hasSameName(bean?.name!!) && activity.getPageTitle() == "ZIP压缩") {
                                    ToastUtil.show("你好，暂不支持同名文件多选~")
                                    return@setOnClickListener
                                }

                                if (chooseNun >= activity.getMaxChooseCount()) {
                                    ToastUtil.show("最多可以选择${activity.getMaxChooseCount()}份文件!")
                                    return@setOnClickListener
                                }
                            }
                        }
                    }

                    bean?.isgundong = true

                }
                // Toggling the bean and then setting the checkbox in code does not fire a second
                // update, because the checkbox listener acts only while the box itself is pressed.
                bean?.isCheck = !bean?.isCheck!!
                chebox!!.isChecked = bean?.isCheck!!
                activity.updateCheckedCount(activity.getCheckedCount())
            }else{
                //合并


                if (activity.isPickForMerge()){

                    // Both outcomes end by finishing the list. On success the activity either
                    // starts the merge screen or returns the chosen path to its caller as
                    // RESULT_OK, with an empty password under the "pwd" key.
                    try {
                        // loadPdfInfo is called before any screen starts, so an unreadable or
                        // encrypted PDF never launches one. An exception whose message contains
                        // "password" opens the password dialog. Any other failure dismisses the
                        // loading and shows a toast.
                        activity.loadPdfInfo(bean?.path, "",bean!!)

                        if (activity.isStartMerge()){
                            //启动pdf合并界面
                            var intent = Intent(activity,PdfMergeActivity::class.java)
                            intent.putExtra("type",activity.getHandleType())
                            intent.putExtra("title",activity.getPageTitle())
                            intent.putExtra("path",bean?.path)
                            intent.putExtra("pwd","")
                            activity.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.putExtra("path",bean?.path)
                            intent.putExtra("pwd","")
                            activity.setResult(Activity.RESULT_OK,intent)
                        }
                        activity.dismissLoading()
                        activity.finish()

                    }catch (e:Exception){
                        activity.dismissLoading()
                        // If the exception has no message, toString on the null message gives the
                        // text "null". That never contains "password", so such failures get the
                        // generic parse-failure toast.
                        if(e.message.toString().contains("password")){
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }
                    return@setOnClickListener
                }

                //文档阅读
                if ((activity.getHandleType() == "fileread")){
                    // The extension match is done in upper case with contains, so "pdf", "Pdf" and
                    // "PDF" all take the PDF branch.
                    val type = FileUtil.getFileType(bean?.path).toUpperCase()
                    if (type.contains("PDF")){
                        try {
                            activity.loadPdfInfo(bean?.path, "",bean!!)

                            // This reader screen receives the handle type under "handleType",
                            // while most other targets read it under "type". Keep the keys in line
                            // with what each receiving activity expects.
                            val intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path",bean?.path)
                            intent.putExtra("password","")
                            intent.putExtra("title",activity.getPageTitle())
                            intent.putExtra("handleType",activity.getHandleType())
                            activity.startActivity(intent)
                            activity.dismissLoading()
                            activity.finish()

                        }catch (e:Exception){
                            activity.dismissLoading()
                            if(e.message.toString().contains("password")){
                                activity.showPasswordDialog(bean!!)
                            } else {
                                ToastUtil.show("解析pdf文件失败!")
                            }
                        }
                    } else {
                        // Files other than PDFs go to the same reader screen without being parsed
                        // first.
                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path",bean?.path)
                        intent.putExtra("password","")
                        intent.putExtra("title",activity.getPageTitle())
                        intent.putExtra("handleType",activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()
                    }

                    return@setOnClickListener
                }

                //pdf转图片
                if ((activity.getHandleType() == "pdftoimage")||(activity.getHandleType() == "pdfgetimage")||(activity.getHandleType()=="pdfrotate")){

                    try {
                        activity.loadPdfInfo(bean?.path, "",bean!!)

                        var intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data",Gson().toJson(bean))
                        intent.putExtra("password","")
                        intent.putExtra("title",activity.getPageTitle())
                        intent.putExtra("type",activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()

                    }catch (e:Exception){
                        activity.dismissLoading()
                        if(e.message.toString().contains("password")){
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }



                    return@setOnClickListener
                }

                //word转图片
                if ((activity.getHandleType() == "wordtoimage")||(activity.getHandleType() == "ppttoimage")||(activity.getHandleType() == "exceltoimage")){
                    // Office-to-image types are not parsed as PDF, so this path has no password
                    // handling and always launches.
                    var intent = Intent(activity, PdfToImageActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("type",activity.getHandleType())
                    intent.putExtra("title",activity.getPageTitle())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                    return@setOnClickListener
                }

                //pdf签名
                if (activity.getHandleType() == "pdfsign"){
                    try {
                        activity.loadPdfInfo(bean?.path, "",bean!!)

                        var intent = Intent(activity, PdfSignActivity::class.java)
                        intent.putExtra("data",Gson().toJson(bean))
                        intent.putExtra("password","")
                        intent.putExtra("title",activity.getPageTitle())
                        intent.putExtra("type",activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()

                    }catch (e:Exception){
                        activity.dismissLoading()
                        if(e.message.toString().contains("password")){
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }


                    return@setOnClickListener
                }

                // PDF compression parses first and can ask for a password. The video, Word and PPT
                // compression branch below opens the same screen directly with no parse.
                if(activity.getHandleType() == "pdfcompress") {
                    try {
                        activity.loadPdfInfo(bean?.path, "",bean!!)
                        val intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.getPageTitle())
                        intent.putExtra("type", activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()
                    } catch (e: Exception) {
                        activity.dismissLoading()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }
                    return@setOnClickListener
                } else if (activity.getHandleType() == "videocompress" || activity.getHandleType() == "wordcompress" || activity.getHandleType() == "pptcompress") {
                    //视频或文档压缩
                    val intent = Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("type",activity.getHandleType())
                    intent.putExtra("title",activity.getPageTitle())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                    return@setOnClickListener
                }

                //pdf拆分
                if (activity.getHandleType() == "pdfsplit"){
                    try {
                        // A page count of 0 or 1 is refused. Negative values such as -1 pass this
                        // test. The same test runs again after loadPdfInfo, which is handed the
                        // bean, so a count filled in by parsing is checked too.
                        if (bean?.number!! < 2 && bean?.number!! > -1 ) {
                            ToastUtil.show("文档页数少于2页,不能进行拆分！")
                            return@setOnClickListener
                        }
                        activity.loadPdfInfo(bean?.path, "",bean!!)
                        if (bean?.number!! < 2 && bean?.number!! > -1 ) {
                            ToastUtil.show("文档页数少于2页,不能进行拆分！")
                            return@setOnClickListener
                        }
                        var intent = Intent(activity, PdfSplitActivity::class.java)
                        intent.putExtra("data",Gson().toJson(bean))
                        intent.putExtra("password","")
                        intent.putExtra("title",activity.getPageTitle())
                        intent.putExtra("type",activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()

                    }catch (e:Exception){
                        activity.dismissLoading()
                        if(e.message.toString().contains("password")){
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }
                    return@setOnClickListener
                }
                //pdf解码
                if (activity.getHandleType() == "pdfdecode") {
                    try {
                        // Unlike the other branches, decoding does not start a new screen or
                        // finish the list. It hands control back to the activity through
                        // startPdfDecode after the parse succeeds.
                        activity.loadPdfInfo(bean?.path, "", bean!!)
                        activity.dismissLoading()
                        activity.startPdfDecode()
                    } catch (e: Exception) {
                        activity.dismissLoading()
                        if (e.message.toString().contains("password")) {
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }
                    return@setOnClickListener
                }
                //cad转图片
                if ((activity.getHandleType() == "cadtoimage")||(activity.getHandleType()=="cadversion")){
                    // The CAD types, and filepack below, are sent straight to their screens
                    // without any parse. filepack sends no password extra at all.
                    var intent = Intent(activity, CadToImageActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password","")
                    intent.putExtra("title",activity.getPageTitle())
                    intent.putExtra("type",activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                    return@setOnClickListener
                }
                if (activity.getHandleType()=="filepack"){
                    var intent = Intent(activity,ZipFileActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("title",activity.getPageTitle())
                    intent.putExtra("type",activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    activity.finish()
                    return@setOnClickListener
                }

                //转换到word
                val type = FileUtil.getFileType(bean?.path).toUpperCase()
                if (type.contains("PDF")){
                    try {
                        activity.loadPdfInfo(bean?.path, "",bean!!)
                        val intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data",Gson().toJson(bean))
                        intent.putExtra("password","")
                        intent.putExtra("title",activity.getPageTitle())
                        intent.putExtra("type",activity.getHandleType())
                        activity.startActivity(intent)
                        activity.dismissLoading()
                        activity.finish()

                    }catch (e:Exception){
                        activity.dismissLoading()
                        if(e.message.toString().contains("password")){
                            activity.showPasswordDialog(bean!!)
                        } else {
                            ToastUtil.show("解析pdf文件失败!")
                        }
                    }
                } else {

                    if (activity.getPageTitle() == "解压文件"){
                        // On the unzip page, archive types that FileTypeManager reports as
                        // unsupported stop here with a toast, before any screen is started.
                        if (FileTypeManager.getInstance().isUnzipUnsupported(FileUtil.getFileType(bean?.path))){
                            ToastUtil.show("该文件不支持解压!")
                            return@setOnClickListener
                        }

                    }

                    var intent = Intent(activity, PdfToWordActivity::class.java)
                    intent.putExtra("data",Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.getPageTitle())
                    intent.putExtra("type", activity.getHandleType())
                    activity.startActivity(intent)
                    activity.dismissLoading()
                    // On the unzip page the list stays open after the next screen starts, so the
                    // user returns to it. Every other title closes the list.
                    if (activity.getPageTitle() != "解压文件") {
                        activity.finish()
                    }
                }
            }
        }


    }

}
