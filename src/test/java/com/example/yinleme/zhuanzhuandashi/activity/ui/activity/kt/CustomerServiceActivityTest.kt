/*
 * Robolectric tests of CustomerServiceActivity: the phone entry asks for confirmation and then
 * opens the dialler with the number, the QQ channel's online entry reports when QQ is not
 * installed, and a long press on the weixin code image saves it under DCIM. Every step goes
 * through the latest alert dialog's views.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.yinleme.qntpys.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ChannelUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CustomerServiceActivityTest {
    @After
    fun reset() {
        // ChannelUtils.channel is process-wide, so it is put back to "official" after each test.
        ChannelUtils.channel = "official"
    }

    private fun open() = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog().window!!

    @Test
    fun confirmOpensDiallerWithNumber() {
        open().findViewById<View>(R.id.activity_customer_service_phone).performClick()
        assertEquals("是否拨打13000000002", dialog().findViewById<TextView>(R.id.dialog_sure_text).text.toString())
        dialog().findViewById<View>(R.id.dialog_sure_ok).performClick()
        val i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // ACTION_DIAL only fills in the dialler; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, i.action)
        assertEquals("tel:13000000002", i.dataString)
    }

    @Test
    fun qqChannelWithoutQqShowsToast() {
        // Set before open(), and the entry's label then reads as the QQ one.
        ChannelUtils.channel = "qq"
        val online = open().findViewById<TextView>(R.id.activity_customer_service_online)
        assertEquals("QQ客服", online.text.toString())
        online.performClick()
        dialog().findViewById<View>(R.id.dialog_sure_ok).performClick()
        assertEquals("您还没有安装QQ!", ShadowToast.getTextOfLatestToast())
        // Robolectric's package manager has no QQ installed, so nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun longPressSavesWeixinCode() {
        open().findViewById<View>(R.id.activity_customer_service_weixin).performClick()
        dialog().findViewById<View>(R.id.dialog_weixin_image).performLongClick()
        // Saved under the storage root's DCIM folder; a non-empty file shows that the image was
        // written.
        assertTrue(File(Picks.root, "DCIM/zzdscode.jpg").length() > 0)
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast())
    }
}
