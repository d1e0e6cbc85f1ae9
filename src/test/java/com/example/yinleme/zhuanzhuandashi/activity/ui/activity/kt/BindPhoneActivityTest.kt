/*
 * Robolectric tests of BindPhoneActivity against the local API server: a bind with the code the
 * server issued, the sixty-second resend countdown shared across screens, input checks and a wrong
 * code, and a stopped server. Rx timers run on a TestScheduler and the system clock is moved by
 * hand, so tick() drives both together.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.TestSupport
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.CodeCountdown
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BindPhoneActivityTest {
    /**
     * Installed as the computation scheduler in setUp, so timer emissions happen only when tick
     * advances it.
     */
    private val ticks = TestScheduler()
    /**
     * A field initialiser, so each test instance gets its own server, which tearDown stops.
     */
    private val server = TestSupport.startServer()
    private val phone = "13800138000"

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        // CodeCountdown outlives a test, so the clock is moved past whatever countdown an earlier
        // test left running; otherwise the screen would open still counting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(CodeCountdown.getInstance().remainingSeconds().toLong()))
        server.addUser("t1")
        // Requests then go out as the user t1 that the server just added.
        App.getInstance().token = "t1"
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        server.stop()
    }

    private fun open() = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
    private fun BindPhoneActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun BindPhoneActivity.tap(id: Int) = findViewById<TextView>(id).performClick()
    private fun BindPhoneActivity.label() = findViewById<TextView>(R.id.activity_bind_phone_getcode).text.toString()
    private fun toast(n: Int, text: String) {
        // Toasts that follow server replies come later, so this waits until the count reaches n
        // before checking the latest text.
        TestSupport.waitFor("toast $n") { ShadowToast.shownToastCount() >= n }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    private fun tick(seconds: Long) {
        ticks.advanceTimeBy(seconds, TimeUnit.SECONDS)
        // Both clocks move together, so the timer-driven label and CodeCountdown.remainingSeconds
        // agree.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun bindsWithTheCodeTheServerIssued() {
        val a = open()
        a.type(R.id.activity_bind_phone_phone, phone)
        a.tap(R.id.activity_bind_phone_getcode)
        toast(1, "验证码已发送")
        a.type(R.id.activity_bind_phone_code, server.codeFor(phone))
        a.tap(R.id.activity_bind_phone_ok)
        toast(2, "绑定成功!")
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(phone, shadowOf(a).resultIntent.getStringExtra("phone"))
        assertEquals(phone, App.userPhone)
        assertEquals(phone, server.phoneOf("t1"))
    }

    @Test
    fun countdownLastsSixtySecondsAndANewScreenResumesIt() {
        val a = open()
        a.type(R.id.activity_bind_phone_phone, phone)
        a.tap(R.id.activity_bind_phone_getcode)
        assertEquals("60秒后获取", a.label())
        tick(1)
        assertEquals("59秒后获取", a.label())
        // A second screen opened mid-countdown shows the same remaining time, read from
        // CodeCountdown.
        val b = open()
        assertEquals("59秒后获取", b.label())
        tick(58)
        assertEquals("1秒后获取", b.label())
        // At 60 s both screens return to the send label.
        tick(1)
        assertEquals("发送验证码", a.label())
        assertEquals("发送验证码", b.label())
    }

    @Test
    fun rejectsBadInputAndShowsTheServersMessageOnAWrongCode() {
        val a = open()
        // Ten digits, and eleven digits starting with 2, are both refused before any request, and
        // the label stays unchanged.
        for (bad in listOf("1380013800", "23800138000")) {
            a.type(R.id.activity_bind_phone_phone, bad)
            a.tap(R.id.activity_bind_phone_getcode)
            assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast())
            assertEquals("发送验证码", a.label())
        }
        a.type(R.id.activity_bind_phone_phone, phone)
        a.tap(R.id.activity_bind_phone_ok)
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast())
        a.tap(R.id.activity_bind_phone_getcode)
        // The two refusals and the missing-code warning were toasts 1 to 3, so the sent notice is
        // toast 4.
        toast(4, "验证码已发送")
        a.type(R.id.activity_bind_phone_code, server.codeFor(phone) + "1")
        a.tap(R.id.activity_bind_phone_ok)
        toast(5, "验证码错误")
        // After the server's error the progress dialog is closed and the phone stays unbound,
        // shown by an empty phoneOf.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(a.isFinishing)
        assertEquals("", server.phoneOf("t1"))
    }

    @Test
    fun serverDownShowsServiceError() {
        // Stopped before the screen opens, so both requests fail.
        server.stop()
        val a = open()
        a.type(R.id.activity_bind_phone_phone, phone)
        a.tap(R.id.activity_bind_phone_getcode)
        toast(1, "服务异常!")
        a.type(R.id.activity_bind_phone_code, "123456")
        a.tap(R.id.activity_bind_phone_ok)
        toast(2, "服务异常!")
        assertFalse(a.isFinishing)
    }
}
