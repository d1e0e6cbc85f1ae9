/*
 * Binds each FileInForBean in a batch list to one row, picking the layouts, labels, colors and
 * icons from the item's numeric status (0 waiting, 5 checking, 1 uploading, 3 converting, 4
 * downloading, 2 compressed, -1 failed). Every row action calls back into the owning
 * PiLiangActivity: preview, share or the VIP purchase screen, and an action icon whose effect
 * depends on the status. Removing a row changes the activity's file list at the row's layout
 * position, then asks the activity's list adapter to redraw and the activity to react. For rows
 * with a task in progress, the icon first cancels the current task and clears the processing flag,
 * and the next task starts one second later.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

import unnamed.FileUtil
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.ThumbnailManager

/**
 * The activity serves as the Context for drawables and intents and also owns the file list, the
 * task queue and the adapter; deletions redraw through activity.getListAdapter(), not through this
 * instance directly.
 */
class PiLiangAdapter(private val activity: PiLiangActivity, list: MutableList<FileInForBean>) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_piliang_list, list) {

    /**
     * Runs for every row that is bound or rebound, so every view state below is set again each
     * time, so that a recycled row does not keep state from its previous item.
     */
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        helper?.setText(R.id.item_piliang_list_name, item?.name)

        // Views come back nullable from a nullable helper, and later lines force many of them with
        // !!, so the row layout must contain every one of these ids, and item and item.progress
        // must be non-null, or binding throws.
        val image = helper?.getView<ImageView>(R.id.item_piliang_list_image)
        val initLayout = helper?.getView<LinearLayout>(R.id.item_piliang_list_initlayout)
        val startlayout = helper?.getView<LinearLayout>(R.id.item_piliang_list_startlayout)
        val status2 = helper?.getView<TextView>(R.id.item_piliang_list_status2)
        val status1 = helper?.getView<TextView>(R.id.item_piliang_list_status1)
        val size = helper?.getView<TextView>(R.id.item_piliang_list_size)
        val size2 = helper?.getView<TextView>(R.id.item_piliang_list_size2)
        val line = helper?.getView<View>(R.id.item_piliang_list_line)
        val jindu = helper?.getView<ProgressBar>(R.id.item_piliang_list_progressbar)
        val okLayout = helper?.getView<LinearLayout>(R.id.item_piliang_list_ok_layout)
        val caozuo = helper?.getView<ImageView>(R.id.item_piliang_list_caozuo)
        val yulan = helper?.getView<ImageView>(R.id.item_piliang_list_yulan)
        val fenxiang = helper?.getView<RelativeLayout>(R.id.item_piliang_list_fenxiang)
        val fenxiang_vip = helper?.getView<ImageView>(R.id.item_piliang_list_fenxiang_vip)

        // The VIP badge on the share button shows whenever App.isVip is not "1", the same test
        // the share click uses below.
        if (App.isVip == "1") {
            fenxiang_vip?.visibility = View.GONE
        } else {
            fenxiang_vip?.visibility = View.VISIBLE
        }
        // Image compression rows load the file's own path as the picture; every other function
        // loads a thumbnail looked up by the preview form of the file name, with R.drawable.weizhi
        // passed to the loader in both cases.
        if ("图片压缩" == activity.getFunctionName()) {
            ImageLoader.load(item?.path, image, R.drawable.weizhi)
        } else {
            ImageLoader.load(ThumbnailManager.getInstance().getThumbnail(activity, FileUtil.toPreviewName(item?.name), 1), image, R.drawable.weizhi)
        }

        // Listeners are replaced on every bind and capture this item, so a recycled row always
        // acts on the item it currently shows.
        yulan!!.setOnClickListener {
            activity.previewFile(item!!)
        }
        fenxiang!!.setOnClickListener {
            if (App.isVip == "1") {
                // Both compression functions share through shareCompressedFile; every other
                // function uses shareFile.
                if ("图片压缩" == activity.getFunctionName() || "视频压缩" == activity.getFunctionName()) {
                    activity.shareCompressedFile(item!!)
                } else {
                    activity.shareFile(item!!)
                }
            } else {
                // Non-VIP users are sent to OpenVipActivity with the activity's handle type, and
                // the result returns to the activity under request code 30021.
                val intent = Intent(activity, OpenVipActivity::class.java)
                intent.putExtra("handleType", activity.getHandleType())
                activity.startActivityForResult(intent, 30021)
            }
        }

        // The bar is shown here for every status and hidden again only in the -1 branch below.
        jindu!!.progress = item?.progress!!
        jindu.visibility = View.VISIBLE
        // item.status is read when the icon is clicked, not when the row is bound, so the branch
        // follows the current status; statuses with no branch here, such as 2, do nothing.
        caozuo!!.setOnClickListener { view ->
            Logger.log("upRecord", "删除任务的状态status:" + item?.status.toString())
            when (item?.status) {
                0 -> {
                    // Waiting and checking rows are simply dropped, with no task cancelled and the
                    // processing flag left as it is; helper.layoutPosition is read at click time
                    // and must still match the item's index in getFileList().
                    activity.getFileList().removeAt(helper?.layoutPosition!!)
                    activity.getListAdapter()?.notifyDataSetChanged()
                    activity.onFileListChanged()
                }

                5 -> {
                    activity.getFileList().removeAt(helper?.layoutPosition!!)
                    activity.getListAdapter()?.notifyDataSetChanged()
                    activity.onFileListChanged()
                }
                1 -> {//上传中

                    // An uploading row cancels the running task before it is removed, and the
                    // processing flag is cleared before startNextTask is posted, so the order of
                    // these calls matters.
                    activity.cancelCurrentTask()
                    activity.getFileList().removeAt(helper?.layoutPosition!!)
                    activity.getListAdapter()?.notifyDataSetChanged()
                    activity.onFileListChanged()
                    activity.setProcessing(false)
                    // A new Handler posts to the current thread's looper; the delayed call is not
                    // tied to the row, so it still runs after the row is removed or rebound.
                    Handler().postDelayed({
                        activity.startNextTask()
                    }, 1000)
                }

                -1 -> {//转换出错，重新开始
                    // On retry the item goes back to waiting (0) and the row is redrawn by hand with
                    // no notify call: the shown initial layout says waiting, the hidden start layout
                    // is set up as uploading. startNextTask runs after one second.
                    item.status = 0

                    initLayout?.visibility = View.VISIBLE
                    startlayout?.visibility = View.GONE
                    status1!!.text = "等待中..."
                    jindu.visibility = View.VISIBLE
                    jindu.progress = 0

                    status2!!.text = "正在上传中..."
                    status2.setTextColor(Color.parseColor("#3C76F8"))
                    caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
                    Handler().postDelayed({
                        activity.startNextTask()
                    }, 1000)
                }
                4 -> {//下载中
                    // Download and conversion rows first report "2" for the activity's current
                    // record id, then follow the same cancel, remove, clear and restart steps as
                    // an upload.
                    activity.updateDownloadRecord("2", activity.getRecordId())
                    Logger.log("tag", "3")
                    activity.cancelCurrentTask()
                    activity.getFileList().removeAt(helper?.layoutPosition!!)
                    activity.getListAdapter()?.notifyDataSetChanged()
                    activity.onFileListChanged()
                    activity.setProcessing(false)
                    Handler().postDelayed({
                        activity.startNextTask()
                    }, 1000)

                }
                // Same steps as the download case; only the log text differs.
                3 -> {//转换中
                    activity.updateDownloadRecord("2", activity.getRecordId())
                    Logger.log("tag", "2")
                    activity.cancelCurrentTask()
                    activity.getFileList().removeAt(helper?.layoutPosition!!)
                    activity.getListAdapter()?.notifyDataSetChanged()
                    activity.onFileListChanged()
                    activity.setProcessing(false)
                    Handler().postDelayed({
                        activity.startNextTask()
                    }, 1000)

                }
            }
        }

        // Only compressed rows show both sizes, so newSize must be set once status is 2. Other rows
        // get back the divider and the delete or reset icon in place of the result buttons.
        if (item?.status == 2) {
            size2!!.visibility = View.VISIBLE
            line!!.visibility = View.GONE
            size2.text = "压缩后：" + FileUtil.formatSize(item?.newSize!!)
            size!!.text = "压缩前：" + FileUtil.formatSize(item?.size!!)
        } else {
            size2!!.visibility = View.GONE
            line!!.visibility = View.VISIBLE
            okLayout!!.visibility = View.GONE
            caozuo.visibility = View.VISIBLE
            // Rows that are not compressed show one size, the original one.
            size!!.text = FileUtil.formatSize(item?.size!!)
        }
        // This chain sets only what differs by status and depends on the size block above for the
        // divider, the result buttons and the icon visibility, so adding a status means changing
        // both blocks.
        if (item?.status == 0) {//等待状态
            initLayout?.visibility = View.VISIBLE
            startlayout?.visibility = View.GONE
            status1!!.text = "等待中..."
        } else if (item?.status == 1) {//上传中
            initLayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            status2!!.text = "正在上传中..."
            status2.setTextColor(Color.parseColor("#3C76F8"))
            caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 3) {//转换中
            initLayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            status2!!.text = "正在转换..."
            status2.setTextColor(Color.parseColor("#3C76F8"))
            caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 4) {//下载中
            initLayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            status2!!.text = "正在下载..."
            status2.setTextColor(Color.parseColor("#3C76F8"))
            caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 5) {//检测中
            initLayout?.visibility = View.VISIBLE
            startlayout?.visibility = View.GONE
            status1!!.text = "检测中..."
        } else if (item?.status == 2) {//压缩完成状态
            initLayout?.visibility = View.VISIBLE
            startlayout?.visibility = View.GONE
            status1!!.text = "压缩完成"
            okLayout!!.visibility = View.VISIBLE
            caozuo.visibility = View.GONE
        } else if (item?.status == -1) {
            jindu.visibility = View.GONE
            status2!!.text = "转换遇到点问题，请重新转换..."
            status2.setTextColor(Color.parseColor("#FF5563"))
            initLayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            caozuo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_reset))
            jindu.visibility = View.GONE
        }
    }
}
