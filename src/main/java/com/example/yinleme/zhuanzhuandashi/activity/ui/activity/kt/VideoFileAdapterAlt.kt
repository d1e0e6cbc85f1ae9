/*
 * Fills each row of a video list from a VideoFileBean: the file type in lower case, the formatted
 * size, the check state, and a cover that a VideoCoverLoaderAlt loads on a pool thread. A user can
 * select through the row's checkbox or by tapping anywhere on the row. Both routes check the
 * activity's member cap and overall ceiling before they flip the bean's flag and pass the updated
 * count back. isCheck on the bean is the real state, and the checkbox only reflects it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import java.util.Locale
import kotlin.jvm.internal.Ref
import unnamed.FileUtil
import unnamed.FileUtils
import unnamed.ThreadPool
import unnamed.ToastUtil

internal class VideoFileAdapterAlt(
    private val activity: FindVideoActivity,
    list: MutableList<VideoFileBean>?,
) : BaseQuickAdapter<VideoFileBean, BaseViewHolder>(
    com.example.yinleme.qntpys.R.layout.item_find_video_list,
    list,
) {
    override fun convert(helper: BaseViewHolder?, item: VideoFileBean?) {
        val im = Ref.ObjectRef<ImageView?>()
        im.element = helper?.getView(com.example.yinleme.qntpys.R.id.item_find_video_list_im)
        helper?.setText(
            com.example.yinleme.qntpys.R.id.item_find_video_list_type,
            FileUtil.getFileType(item?.getFileName()).lowercase(Locale.getDefault()),
        )
        helper?.setText(
            com.example.yinleme.qntpys.R.id.item_find_video_list_size,
            FileUtil.formatSize(FileUtils.getFileSize(item?.getPath())),
        )
        val checkBox = Ref.ObjectRef<CheckBox?>()
        checkBox.element = helper?.getView(com.example.yinleme.qntpys.R.id.item_find_video_list_check)
        // At this point a reused row still holds the listener from its last binding, but that
        // listener ignores non-pressed changes, so this set changes no bean.
        checkBox.element!!.setChecked(item?.isCheck!!)
        // The loader is constructed here on the binding thread and tags the image view with this
        // item right away, so any cover still loading for the row's earlier item gets dropped.
        ThreadPool.getInstance().execute(
            VideoCoverLoaderAlt(
                item,
                im,
                activity,
            ),
        )
        // Programmatic setChecked calls, such as the reverts below, report isPressed as false and
        // are ignored here.
        checkBox.element?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    // Taken before this item counts, so with a limit of 3 and 3 selected, 3 >= 3
                    // refuses a fourth.
                    val selectedCount = activity.getSelectedCount()
                    // A non-zero fileLimitNum adds the member cap; a cap of -1 triggers a refresh
                    // and rejects the tap.
                    if (App.fileLimitNum != 0) {
                        if (activity.getMemberMaxCount() == -1) {
                            checkBox.element!!.setChecked(false)
                            activity.refreshMemberInfo()
                            ToastUtil.show("获取会员信息失败,请重试!")
                            return@setOnCheckedChangeListener
                        } else if (selectedCount >= activity.getMemberMaxCount()) {
                            checkBox.element!!.setChecked(false)
                            activity.showMemberLimit(activity.getMemberMaxCount(), activity.getSelectedFiles())
                            return@setOnCheckedChangeListener
                        }
                    }
                    // The overall ceiling is checked only after any member cap has passed;
                    // deselecting bypasses this whole block.
                    if (selectedCount >= activity.getMaxSelectCount()) {
                        checkBox.element!!.setChecked(false)
                        ToastUtil.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                        return@setOnCheckedChangeListener
                    }
                }
                item?.setCheck(isChecked)
                activity.updateSelectedCount(activity.getSelectedCount())
            }
        }
        helper?.itemView?.setOnClickListener {
            // Only a tap that would select the item is checked against limits; tapping a selected
            // row always deselects it.
            val ck = item?.isCheck!!
            if (!ck) {
                val selectedCount = activity.getSelectedCount()
                if (App.fileLimitNum != 0) {
                    if (activity.getMemberMaxCount() == -1) {
                        activity.refreshMemberInfo()
                        ToastUtil.show("获取会员信息失败,请重试!")
                        return@setOnClickListener
                    } else if (selectedCount >= activity.getMemberMaxCount()) {
                        activity.showMemberLimit(activity.getMemberMaxCount(), activity.getSelectedFiles())
                        return@setOnClickListener
                    }
                }
                if (selectedCount >= activity.getMaxSelectCount()) {
                    ToastUtil.show("最多可以选择${activity.getMaxSelectCount()}份文件!")
                    return@setOnClickListener
                }
            }
            // Flip the bean, then mirror it into the checkbox; that mirror is not a press, so the
            // checkbox listener does nothing.
            item?.setCheck(!item.isCheck)
            checkBox.element!!.setChecked(item?.isCheck!!)
            activity.updateSelectedCount(activity.getSelectedCount())
        }
    }
}
