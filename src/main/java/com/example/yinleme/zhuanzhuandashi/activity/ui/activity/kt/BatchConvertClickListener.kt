/*
 * Click listener whose onClick is delegated wholesale to a BatchConvertCheckListener built from
 * the same activity and holder.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

class BatchConvertClickListener(activity: FileListActivity, ref: Ref.ObjectRef<FileInForBean>) : View.OnClickListener by BatchConvertCheckListener(activity, ref)
