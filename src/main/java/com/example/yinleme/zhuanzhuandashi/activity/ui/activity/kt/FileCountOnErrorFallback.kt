/*
 * Turns any failure into a new default FileCountBean without looking at the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

internal class FileCountOnErrorFallback : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean =
        FileCountBean()
}
