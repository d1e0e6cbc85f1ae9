/*
 * Returns false from canScrollVertically, so vertical drags go to the outer RecyclerView and not
 * to the nested grid.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The grid of one day's videos inside a VideoTitleAdapter row: three columns, the outer list does the scrolling.
 */
open class VideoTitleLayoutManager(context: Context) : GridLayoutManager(context, 3) {
    override fun canScrollVertically() = false
}
