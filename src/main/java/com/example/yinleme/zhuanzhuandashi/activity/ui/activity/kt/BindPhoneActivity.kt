/*
 * Runs a screen where the user asks for an SMS code for a phone number and then binds that number
 * to the account. The flow is: a click handler checks the inputs, the request methods call
 * ApiClient off the main thread, and results come back as toasts on the main thread. A one-second
 * Rx interval counts down in the shared countdown field and rewrites the get-code label. The text
 * of that label is what allows a new request. CodeCountdown carries the remaining time across
 * instances, so onCreate can pick up a running countdown.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import unnamed.ActivityBinding
import unnamed.ApiClient
import unnamed.CodeCountdown
import unnamed.ScreenUtils
import unnamed.ToastHelper

class BindPhoneActivity : BaseActivity<ActivityBinding>() {

    /**
     * Seconds left before another code may be requested. Every tick decrements it, and zero means
     * the label is back to its idle text.
     */
    var countdown = 0
    /**
     * Holds the live ticker so the tick handler can stop itself at zero and onDestroy can stop it
     * early.
     */
    var timerDisposable: Disposable? = null
    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on each
     * call.
     */
    private var viewCache = mutableMapOf<Int, View?>()

    override fun createBinding() = ActivityBinding()

    private fun onGetCodeClick(activity: BindPhoneActivity, view: View) {
        // The pattern needs a leading 1 and then exactly ten digits, so eleven digits in all. Ten
        // or twelve digits fail here, and so does an empty field.
        if (activity.findViewCached<EditText>(R.id.activity_bind_phone_phone)!!.text.toString().isEmpty() || !Regex("^(1)\\d{10}\$").matches(activity.findViewCached<EditText>(R.id.activity_bind_phone_phone)!!.text.toString())) {
            ToastHelper.show("请输入正确的手机号!")
            return
        }

        // Only request a new code once the previous countdown has finished
        if (activity.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text == "发送验证码") {
            activity.sendCodeReset()
            activity.sendVerifyCode(activity.findViewCached<EditText>(R.id.activity_bind_phone_phone)!!.text.toString())
            // From 60, each one-second tick lowers the value. After the 59th tick the label reads
            // 1秒后获取, and the 60th tick brings it to 0, restores the idle label and disposes the
            // ticker.
            activity.countdown = 60
            activity.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text = "60秒后获取"
            // This starts the shared timer that onCreate reads, so a new instance of this screen
            // can resume the countdown.
            CodeCountdown.getInstance().start()
            // Ticks are moved to the main thread because CountdownObserver writes to a TextView.
            activity.timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CountdownObserver(activity))
        }
    }

    private fun onSubmitClick(activity: BindPhoneActivity, view: View) {
        if (activity.findViewCached<EditText>(R.id.activity_bind_phone_phone)!!.text.toString().isEmpty() || !Regex("^(1)\\d{10}\$").matches(activity.findViewCached<EditText>(R.id.activity_bind_phone_phone)!!.text.toString())) {
            ToastHelper.show("请输入正确的手机号!")
            return
        }

        // The phone is checked the same way as for the get-code click. The code only has to be
        // non-empty; its format is not checked here.
        if (activity.findViewCached<EditText>(R.id.activity_bind_phone_code)!!.text.toString().isEmpty()) {
            ToastHelper.show("请输入验证码!")
            return
        }

        activity.sendCodeReset()
        activity.bindPhone(
            activity.findViewCached<EditText>(R.id.activity_bind_phone_phone)!!.text.toString(),
            activity.findViewCached<EditText>(R.id.activity_bind_phone_code)!!.text.toString()
        )
    }

    private fun onBackClick(activity: BindPhoneActivity, view: View) {
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.qntpys.R.layout.activity_bind_phone)
        // Sets the spacer view's height to the status bar height, so the content sits below the
        // status bar.
        findViewCached<View>(R.id.layout_status_height)!!.layoutParams.height = ScreenUtils.getStatusBarHeight(this)
        findViewCached<ImageView>(R.id.activity_bind_phone_back)!!.setOnClickListener { view -> onBackClick(this@BindPhoneActivity, view) }
        findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.setOnClickListener { view -> onGetCodeClick(this@BindPhoneActivity, view) }
        findViewCached<TextView>(R.id.activity_bind_phone_ok)!!.setOnClickListener { view -> onSubmitClick(this@BindPhoneActivity, view) }
        // Resume a countdown that is still running from an earlier request
        this.countdown = CodeCountdown.getInstance().remainingSeconds()
        // Zero means no countdown is running, so the label keeps whatever text the layout gives
        // it.
        if (this.countdown != 0) {
            this.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text = "${this.countdown}秒后获取"
            // Uses the same tick rule as CountdownObserver, but starts from the remaining seconds
            // taken from CodeCountdown.
            this.timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        this@BindPhoneActivity.countdown--
                        if (this@BindPhoneActivity.countdown > 0) {
                            this@BindPhoneActivity.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text = "${this@BindPhoneActivity.countdown}秒后获取"
                        } else {
                            this@BindPhoneActivity.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text = "发送验证码"
                            this@BindPhoneActivity.timerDisposable?.dispose()
                        }
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker so no tick writes to views after the screen is destroyed.
        timerDisposable?.let {
            if (!it.isDisposed) {
                timerDisposable?.dispose()
                timerDisposable = null
            }
        }
    }

    // Looks up a view once and caches it by id
    fun <T : View?> findViewCached(id: Int): T? {
        // Looks in the cache first and falls back to findViewById only on a miss.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as? T?
    }

    fun sendVerifyCode(phone: String) {
        // The second argument is passed to sendCode as the purpose of this request.
        ApiClient.getApi().sendCode(phone, "bind")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext {
                hideLoading()
                if (it != null) {
                    ToastHelper.show(it.msg)
                } else {
                    ToastHelper.show("服务异常!")
                }
            }
            .doOnError {
                hideLoading()
                ToastHelper.show("服务异常!")
            }
            .subscribe()
    }

    fun bindPhone(phone: String, code: String) {
        ApiClient.getApi().bindPhone(phone, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext {
                hideLoading()
                if (it != null) {
                    // A result code of 1 counts as success. Any other code shows the server's
                    // message, and the screen stays open.
                    if (it.code == 1) {
                        ToastHelper.show("绑定成功!")
                        App.userPhone = phone
                        val intent = Intent()
                        intent.putExtra("phone", phone)
                        // Sends the bound number back to the caller as the phone extra with
                        // RESULT_OK before the screen closes.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        ToastHelper.show(it.msg)
                    }
                } else {
                    ToastHelper.show("服务异常!")
                }
            }
            .doOnError {
                hideLoading()
                ToastHelper.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * The tick handler for a countdown started from the get-code button. It counts the activity's
     * shared countdown down to zero, then resets the label and disposes its own ticker.
     */
    private class CountdownObserver(private val activity: BindPhoneActivity) : Consumer<Long> {
        override fun accept(t: Long?) {
            // The decrement comes before the check, so a tick that starts at 1 goes straight to
            // the idle label.
            activity.countdown--
            if (activity.countdown > 0) {
                activity.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text = "${activity.countdown}秒后获取"
            } else {
                activity.findViewCached<TextView>(R.id.activity_bind_phone_getcode)!!.text = "发送验证码"
                activity.timerDisposable?.dispose()
            }
        }
    }
}
