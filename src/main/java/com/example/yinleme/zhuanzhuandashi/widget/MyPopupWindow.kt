/*
 * A plain PopupWindow built from a content view and a size, adding nothing.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.view.View
import android.widget.PopupWindow

class MyPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
