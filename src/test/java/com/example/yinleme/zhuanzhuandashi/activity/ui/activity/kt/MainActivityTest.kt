/*
 * Opens the main screen, finds the tool list by its android list id or by a "tools" tag, and
 * checks that the entry at the PDF-to-image tool's index shows its title. Tapping it must start
 * the file list screen with that tool's type and title as extras, which ties the list's order to
 * FileTypeManager.TOOLS.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.FileTypeManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun listsToolsAndOpensFileList() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(android.R.id.list) ?: activity.window.decorView.findViewWithTag("tools")
        // The tool is looked up by type, so the test does not depend on where it sits in TOOLS.
        val tool = FileTypeManager.TOOLS.first { it.type == "pdftoimage" }
        val index = FileTypeManager.TOOLS.indexOf(tool)
        // The adapter's item at that index must be the same tool, so the list follows TOOLS order.
        assertEquals(tool.title, list.adapter.getItem(index).toString())
        list.performItemClick(null, index, index.toLong())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FileListActivity::class.java.name, started.component!!.className)
        assertEquals("pdftoimage", started.getStringExtra("type"))
        assertEquals(tool.title, started.getStringExtra("title"))
    }
}
