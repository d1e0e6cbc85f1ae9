/*
 * Gives each screen that is started but not built here one full-screen text view. PlainScreen
 * shows the title extra, or the class's simple name when there is none, so the subclasses need no
 * code of their own. OpenVipActivity overrides both the label and the result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/** Screens that other screens only start: each shows its title, and its own tool is not built here. */
open class PlainScreen : Activity() {
    /**
     * Without a title extra, PdfSplitActivity shows "PdfSplitActivity".
     */
    open fun label(): CharSequence = intent.getStringExtra("title") ?: javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = label() })
    }
}

class PdfMergeActivity : PlainScreen()
class PdfCompressActivity : PlainScreen()
class PdfSplitActivity : PlainScreen()
class PdfSignActivity : PlainScreen()
class MergeFileActivity : PlainScreen()
class ZipFileActivity : PlainScreen()
class CadToImageActivity : PlainScreen()
class VideoYuLanActivity : PlainScreen()
class ImageYuLan2Activity : PlainScreen()
class ImageSignActivity : PlainScreen()

/** The purchase page sells nothing here: the user stays unpaid. */
class OpenVipActivity : PlainScreen() {
    override fun label() = "此处不提供购买，会员未开通。"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is set to cancelled at creation, so a caller expecting a result never gets
        // RESULT_OK.
        setResult(RESULT_CANCELED)
    }
}
