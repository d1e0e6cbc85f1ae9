/*
 * Runs one conversion for a single file passed in as JSON. onCreate reads the extras and fills the
 * header. A user with no free use left is sent to the member screen. Otherwise the screen fetches
 * the service address and hands the file, the form body and the hint view to
 * ConvertManager.convert. The address request is kept in task so onDestroy can dispose it, and
 * ConvertManager is released at the same time.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.ConvertManager
import unnamed.Md5Util
import unnamed.ToastUtil

/**
 * The converter screen of every function without a screen of its own (解压文件 among them): on opening it posts the
 * file (`data`, `password`, `title`, `type`) to the conversion host and shows the outcome, as PdfToImageActivity does.
 */
class PdfToWordActivity : BaseActivity<Any>() {
    private var task: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_to_word)
        val bean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // A missing extra becomes the text "null" through toString on the nullable value, not an
        // empty string.
        val title = (intent.getStringExtra("title") as String?).toString()
        val type = (intent.getStringExtra("type") as String?).toString()
        val hint = findViewById<TextView>(R.id.activity_pdf_to_word_hint)
        findViewById<TextView>(R.id.activity_pdf_to_word_title).text = title
        findViewById<TextView>(R.id.activity_pdf_to_word_name).text = bean.name
        findViewById<View>(R.id.activity_pdf_to_word_back).setOnClickListener { finish() }
        // A click does something only while the hint's text contains 联系客服; it then opens customer
        // service.
        hint.setOnClickListener { if (hint.text.contains("联系客服")) startActivity(Intent(this, CustomerServiceActivity::class.java)) }
        // With no free use left the screen stops here: startConvert opens OpenVipActivity, and no
        // request is made.
        if (!ConvertManager.getInstance().hasFreeUse(this)) return startConvert(type)
        task = ApiClient.get().serviceAddress().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .subscribe {
                if (it.code == 1 && it.data != null) {
                    // The body is built before convert runs, from the returned appSecret and
                    // serverid.
                    ConvertManager.getInstance().convert(this, bean, it, hint, title, body(it, bean), ConvertManager.apiPath(type), type,
                        findViewById(R.id.activity_pdf_to_word_redown))
                } else {
                    hint.visibility = View.VISIBLE
                    ToastUtil.show(it.msg)
                }
            }
    }

    /** The fields of PdfToImageActivity.buildMultipartBody that every conversion takes, and the file. */
    private fun body(addr: ServiceAddressBean, bean: FileInForBean): MultipartBody {
        val file = File(bean.path)
        return MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userid", app.userId)
            .addFormDataPart("AppSecret", addr.data.appSecret).addFormDataPart("serverid", addr.data.serverid)
            .addFormDataPart("file_key", Md5Util.md5((1..20).joinToString("") { (0..9).random().toString() }))
            .addFormDataPart("password", intent.getStringExtra("password").orEmpty())
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file)).build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending address request is dropped first, then ConvertManager is released.
        task?.dispose()
        ConvertManager.getInstance().release()
    }
}
