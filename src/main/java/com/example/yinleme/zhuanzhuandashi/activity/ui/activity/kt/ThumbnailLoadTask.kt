/*
 * Delegates run to a VideoThumbTask built on the same bean, view holder and activity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ImageView
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

class ThumbnailLoadTask(bean: FileInForBean?, image: Ref.ObjectRef<ImageView?>, activity: FileListActivity) : Runnable by VideoThumbTask(bean, image, activity)
