/*
 * Accepts any throwable and discards it, so no error is reported.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

internal class NoOpErrorHandler2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) { }
}
