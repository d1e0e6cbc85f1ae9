/*
 * Replaces every failure with a freshly built FilesListBean and never inspects the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

internal class FilesListOnErrorMapper : (Throwable) -> FilesListBean {
    override fun invoke(throwable: Throwable): FilesListBean =
        FilesListBean()
}
