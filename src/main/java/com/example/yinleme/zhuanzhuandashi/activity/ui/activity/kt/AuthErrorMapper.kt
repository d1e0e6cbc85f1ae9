/*
 * Turns a failure into an empty MyBean, setting code 401 only when the throwable's text contains
 * "401".
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

internal class AuthErrorMapper : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable): MyBean {
        val bean = MyBean()
        if (throwable.toString().contains("401")) {
            bean.setCode(401)
        }
        return bean
    }
}
