/*
 * Makes a video's cover bitmap through JniManager on a worker thread and sets it on a row's image
 * view on the activity's UI thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager
import kotlin.jvm.internal.Ref

/**
 * A video's cover, made off the main thread; no cover shows no_video.
 */
class VideoThumbTask(private val bean: FileInForBean?, private val image: Ref.ObjectRef<ImageView?>, private val activity: FileListActivity) : Runnable {
    override fun run() {
        val bitmap = JniManager.getVideoCover(bean?.path)
        activity.runOnUiThread {
            // The element is read on the UI thread, so whatever view the holder points to then
            // gets the image; a null element does nothing.
            if (bitmap != null) image.element?.setImageBitmap(bitmap) else image.element?.setImageResource(R.drawable.no_video)
        }
    }
}
