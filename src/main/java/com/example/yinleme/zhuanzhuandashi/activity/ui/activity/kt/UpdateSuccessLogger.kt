/*
 * Success callback that logs one fixed upDownRecord message through logSuccess, whatever bean it
 * receives, null included.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import unnamed.Logger

/**
 * 更新下载状态成功时记录日志
 */
object UpdateSuccessLogger : (BaseSocketBean?) -> Unit {

    private fun logSuccess(bean: BaseSocketBean?) {
        Logger.log("upDownRecord", "更新下载状态成功")
    }

    override operator fun invoke(bean: BaseSocketBean?) = logSuccess(bean)
}
