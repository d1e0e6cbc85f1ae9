/*
 * Builds the launcher's plain list: one row per tool from FileTypeManager.TOOLS, then four fixed
 * screens. Tapping position i below the tool count opens FileListActivity for that tool. Any later
 * position opens the fixed screen at i minus the tool count.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import unnamed.FileTypeManager

/** Launcher: the tool functions, then the screens no routing reaches. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tools = FileTypeManager.TOOLS
        val more = listOf(
            "查找视频" to FindVideoActivity::class.java, "选择图片" to ImageSelectActivity::class.java,
            "绑定手机" to BindPhoneActivity::class.java, "联系客服" to CustomerServiceActivity::class.java
        )
        val list = ListView(this).apply { id = android.R.id.list }
        // Titles are joined in the same order the click handler indexes, so tools and more must
        // stay aligned.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tools.map { it.title } + more.map { it.first })
        list.setOnItemClickListener { _, _, i, _ ->
            startActivity(
                if (i < tools.size) Intent(this, FileListActivity::class.java).putExtra("type", tools[i].type).putExtra("title", tools[i].title)
                    .putExtra("isMerge", tools[i].type == "pdfmerge").putExtra("isFrish", tools[i].type == "pdfmerge")
                else Intent(this, more[i - tools.size].second)
            )
        }
        setContentView(list)
    }
}
