/*
 * Error callback that logs one fixed upDownRecord message and ignores the throwable.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.Logger

/**
 * 更新下载状态失败时记录日志
 */
object UpdateFailureLogger : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        Logger.log("upDownRecord", "更新下载状态失败")
    }
}
