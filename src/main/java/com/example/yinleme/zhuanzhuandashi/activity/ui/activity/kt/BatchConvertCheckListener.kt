/*
 * Click handler that passes the holder's element to FileListActivity.openFile. It reads the holder
 * at click time, so it sees the latest value stored there.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import kotlin.jvm.internal.Ref

/**
 * Confirm of the "batch not allowed" dialog: goes on with the one file already checked (ref.element).
 */
class BatchConvertCheckListener(private val activity: FileListActivity, private val ref: Ref.ObjectRef<FileInForBean>) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.openFile(ref.element)
    }
}
