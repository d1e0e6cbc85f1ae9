/*
 * Error callback that takes a throwable and does nothing with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

internal class NoOpErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { }
}
