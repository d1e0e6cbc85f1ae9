/*
 * Shows each VideoFileBean2 as a group with a heading from getData and a nested RecyclerView below
 * it. Each bind installs a new VideoTitleLayoutManagerAlt and a new VideoFileAdapterAlt over the
 * group's list, so rebinding a group row rebuilds all of its inner rows.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2

internal class VideoTitleAdapterAlt(
    private val activity: FindVideoActivity,
    list: MutableList<VideoFileBean2>?,
) : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(
    com.example.yinleme.qntpys.R.layout.item_video_title_list,
    list,
) {
    override fun convert(helper: BaseViewHolder?, item: VideoFileBean2?) {
        helper?.setText(com.example.yinleme.qntpys.R.id.item_video_title_text, item?.getData())
        val rv = helper?.getView<RecyclerView>(com.example.yinleme.qntpys.R.id.item_video_title_rv)
        rv!!.setLayoutManager(VideoTitleLayoutManagerAlt(activity))
        val itemList = item?.getList()
        rv.setAdapter(VideoFileAdapterAlt(activity, itemList))
    }
}
