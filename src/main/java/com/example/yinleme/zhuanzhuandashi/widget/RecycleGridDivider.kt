/*
 * Puts half of space on every side, so neighbours sit a full space apart. Integer halving makes
 * space 5 give 2 per side.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecycleGridDivider(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
