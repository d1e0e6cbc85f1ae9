/*
 * Loads one list row's file thumbnail on a worker thread and hands the bitmap to the activity's UI
 * thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import unnamed.FileTypeUtils

/**
 * Builds a file's thumbnail off the main thread and sets it on the UI thread, unless the recycled row shows another
 * file by then.
 */
class FileThumbTask(private val bean: FileInForBean?, private val image: ImageView?, private val activity: FileListActivity) : Runnable {
    init {
        // The tag is set at construction, while the row is bound to this file, so run() can later
        // compare it with the row's current path.
        image?.setTag(R.id.item_files_list4_image, bean?.path)
    }

    override fun run() {
        val bitmap = FileTypeUtils.getThumbnail(activity, bean?.path)
        // If the row was rebound in the meantime, its tag holds another path and the bitmap is
        // dropped; two null paths compare equal.
        activity.runOnUiThread { if (image?.getTag(R.id.item_files_list4_image) == bean?.path) image?.setImageBitmap(bitmap) }
    }
}
