/*
 * Forwards a view click to FileListActivity.openFile with the FileInForBean held in a shared
 * reference.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

import kotlin.jvm.internal.Ref

class FileOpenClickListener(private val activity: FileListActivity, private val ref: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        // The element is read at each click, so later reassignments of the reference change which
        // file opens.
        activity.openFile(ref.element as FileInForBean)
    }
}
