package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager
import kotlin.jvm.internal.Ref

/**
 * Fetches the cover in run(); the ImageView is touched only on the UI thread (runOnUiThread: a view's own post from
 * this thread can land in the queue of a view that has just been attached, and never run). The view is tagged with its
 * bean when the loader is made at bind time, so a late cover for a view already rebound to another video is dropped.
 */
internal class VideoCoverLoaderAlt(
    private val bean: VideoFileBean?,
    private val im: Ref.ObjectRef<ImageView?>,
    private val activity: FindVideoActivity,
) : Runnable {
    init {
        im.element?.tag = bean
    }

    override fun run() {
        val b = Ref.ObjectRef<Bitmap?>()
        // A null result here makes applyCover show the no_video drawable.
        b.element = JniManager.getVideoCover(bean?.getPath())
        // im.element must be set before run(); otherwise !! throws.
        val imageView = im.element!!
        activity.runOnUiThread {
            if (imageView.tag === bean) applyCover(b, im, activity)
        }
    }

    companion object {
        private fun applyCover(
            b: Ref.ObjectRef<Bitmap?>,
            im: Ref.ObjectRef<ImageView?>,
            activity: FindVideoActivity,
        ) {
            if (b.element != null) {
                im.element!!.setImageBitmap(b.element)
                return
            }
            im.element!!.setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    com.example.yinleme.qntpys.R.drawable.no_video,
                ),
            )
        }
    }
}
