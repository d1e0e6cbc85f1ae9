/*
 * The same three-column, non-scrolling grid as its parent, with nothing changed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Context

class VideoTitleLayoutManagerAlt(context: Context) : VideoTitleLayoutManager(context)
