/*
 * Answers any error with the same fixed toast, ignoring the throwable's details.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.ToastUtil

internal class ServiceErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        ToastUtil.show("服务异常!")
    }
}
