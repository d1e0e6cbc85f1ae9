/*
 * Acts as a function from any Throwable to a newly constructed, default BaseSocketBean, so a
 * failure becomes an empty result and the throwable is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/**
 * 发生错误时返回空的 BaseSocketBean
 */
object ErrorToBeanMapper : (Throwable) -> BaseSocketBean {

    private fun createEmptyBean(t: Throwable) = BaseSocketBean()

    override operator fun invoke(throwable: Throwable): BaseSocketBean = createEmptyBean(throwable)
}
