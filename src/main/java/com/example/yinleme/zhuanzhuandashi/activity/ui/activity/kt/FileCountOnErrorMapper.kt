/*
 * Replaces every failure with a freshly built FileCountBean and never inspects the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

internal class FileCountOnErrorMapper : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean =
        FileCountBean()
}
