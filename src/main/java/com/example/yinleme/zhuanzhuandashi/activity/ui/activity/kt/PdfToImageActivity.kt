/*
 * Collects conversion options for one file passed in as JSON, decides whether the user may convert
 * it, and uploads it as a multipart form to a server address fetched at runtime. onCreate reads
 * the intent extras into fields and fills a three-column grid with page-range or rotation choices.
 * It also wires radio groups that write quality, merge and format codes into string fields. The
 * confirm button, checkVisitCount, fetchUserInfo and fetchFileCount form a chain of network checks
 * on usage counts, VIP status and file size; most allowed branches end in requestServiceAddress,
 * which builds the form with buildMultipartBody, picks the endpoint from apiPath and passes both
 * to ConvertManager. The option fields are read only when the form is built, so the server
 * receives whatever the UI last wrote into them.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.qntpys.R as LayoutR
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.text.SimpleDateFormat

import unnamed.ApiClient
import unnamed.ConvertManager
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ImageLoaderManager
import unnamed.LoginUtil
import unnamed.Md5Util
import unnamed.PathUtil
import unnamed.PdfToImageBinding
import unnamed.ScreenUtil
import unnamed.StatusBarUtil
import unnamed.ToastUtil
import unnamed.VipHelper
import unnamed.FileUtil

/**
 * One screen serves several tools, such as "PDF转图片", "PDF旋转" and "PDF图片获取". The "title" extra
 * stored in pageType decides which rows are visible, which form fields are sent and which endpoint
 * is called.
 */
class PdfToImageActivity : BaseActivity<PdfToImageBinding>() {

    override fun createBinding() = PdfToImageBinding()
    /**
     * Parsed from the "data" extra in onCreate. Later code reads its name, size and path, and
     * treats the size as non-null.
     */
    var fileBean: FileInForBean? = null
    /**
     * typeNames and typeCodes are parallel lists: the name at index i is shown in the grid and the
     * code at the same index is stored when that cell is picked, e.g. index 2 pairs "转换偶数页" with
     * "even".
     */
    private var typeNames = listOf("转换每一页","转换奇数页","转换偶数页","转换指定页")
    private var typeCodes = listOf("all","odd","even","appoint")
    /**
     * Parallel to rotateCodes in the same way, e.g. the second name pairs with "270". These lists
     * replace the page lists only when pageType is "PDF旋转".
     */
    private var rotateNames = listOf("顺时针90度", "逆时针90度", "180度")
    private var rotateCodes = listOf("90", "270", "180")
    /**
     * Filled from the "title" extra. It is matched against fixed titles in onCreate,
     * buildMultipartBody and apiPath, so a title not listed there gets the default layout, no
     * option fields and an empty endpoint path.
     */
    private var pageType:String = ""
    private var password = ""
    /**
     * Sent as page_type. The default "all" matches the first grid cell, which onCreate pre-checks.
     */
    var pageRange = "all"

    private var to_direction = ""

    /**
     * Sent as merge_all with values "0", "1" or "2", set by the fangshi radio group. It stays "0"
     * until that group reports a change.
     */
    private var merge_all = "0"

    /**
     * Sent as data_quality. The zhiliang radio group sets it to "100", "50" or "0".
     */
    private var data_quality = "100"

    /**
     * Read only in the "PDF图片获取" branch of buildMultipartBody. Every other tool sends a fixed
     * format or a rotation angle.
     */
    private var data_format = "jpg"

    /**
     * The default "90" equals the first rotation code, so on the rotation screen the pre-checked
     * first cell and this field agree before any tap.
     */
    var rotate_angle = "90"

    /**
     * Taken from the "type" extra and passed on to VipHelper, OpenVipActivity (as "handleType"),
     * startConvert, uploadFile and ConvertManager.
     */
    private var handleType = ""

    /**
     * Setup order matters: the extras must be read into the fields before the layout is adjusted
     * and the grid is built, because both branch on pageType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutR.layout.activity_pdf_to_image)
        StatusBarUtil.set(this)
        // 2. 获取状态栏高度
        val statusBarHeight = ScreenUtil.statusBarHeight(this)
        // 3. 给占位区域设置高度
        // 1. 找到占位 View
        val statusView = findViewById<View>(R.id.layout_status_height)
        // 2. 获取它的 LayoutParams
        val params = statusView.layoutParams
        // 3. 修改高度
        params.height = statusBarHeight

        // Gson maps the JSON string in the "data" extra to a FileInForBean. The size and path
        // reads that follow depend on this succeeding.
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // The cast to String? followed by toString() turns a missing extra into the literal text
        // "null". pageType, handleType and password are therefore never Kotlin null, though they
        // can hold that text.
        pageType = (intent.getStringExtra("title") as String?).toString()
        handleType = (intent.getStringExtra("type") as String?).toString()
        password = (intent.getStringExtra("password") as String?).toString()

        // "PDF图片获取" shows only the format row. "PDF旋转" hides the format, merge and quality rows
        // and the page-number field, and renames the range title. Every other title keeps the
        // layout as inflated.
        if (pageType == "PDF图片获取") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.VISIBLE
        }else if (pageType == "PDF旋转"){
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.GONE
            findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility = View.GONE
            findViewById<TextView>(R.id.activity_pdf_to_image_yema_title).text = "方向选择"

        }

        findViewById<TextView>(R.id.activity_pdf_to_image_name).text = fileBean?.name
        findViewById<TextView>(R.id.activity_pdf_to_image_size).text = ScreenUtil.formatSize(fileBean?.size!!)
        findViewById<TextView>(R.id.activity_pdf_to_image_name).isSelected = true
        // Loads a preview of the file's path into the thumbnail, with image_default as the
        // drawable passed for when no preview is shown.
        ImageLoader.display(
            ImageLoaderManager.get().request(this@PdfToImageActivity, ScreenUtil.previewOf(fileBean?.path), 2),
            findViewById<ImageView>(R.id.activity_pdf_to_image_image),
            LayoutR.drawable.image_default
        )
        findViewById<TextView>(R.id.activity_pdf_to_image_title).text = pageType

        findViewById<ImageView>(R.id.activity_pdf_to_image_back).setOnClickListener { finish() }

        // Lays out three cells per row with a 15dp divider. Four page choices therefore fill one
        // full row plus one cell; three rotation choices fill exactly one row.
        val manager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).addItemDecoration(RecycleGridDivider(DensityUtil.dp(15f)))
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).layoutManager = manager
        var yemianList = ArrayList<GuGeTypeBean>()
        // Both lists are chosen by the same test, so the names and codes always come from the same
        // pair of parallel lists.
        val displayNames = if (pageType == "PDF旋转") rotateNames else typeNames
        val displayCodes = if (pageType == "PDF旋转") rotateCodes else typeCodes
        for ((index, name) in displayNames.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = name
            bean.code = displayCodes[index]
            // Only the first bean starts checked. This matches the field defaults pageRange "all"
            // and rotate_angle "90".
            if (index == 0) {
                bean.isCheck = true
            }
            yemianList.add(bean)
        }
        val adapter =
            object : BaseQuickAdapter<GuGeTypeBean?, BaseViewHolder>(LayoutR.layout.item_guge_list, yemianList) {
                // Runs each time a row is bound. The radio mirrors the bean's isCheck, and the
                // shared page-number field is shown for a checked "appoint" bean and cleared and
                // hidden for any other bound row.
                override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
                    holder?.setText(LayoutR.id.item_guge_list_text, bean?.name)

                    val radio = holder?.getView<RadioButton>(LayoutR.id.item_guge_list_check)
                    radio?.isChecked = bean?.isCheck!!

                    if (bean?.code == "appoint" && bean?.isCheck == true) {
                        findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility = View.VISIBLE
                    }else{
                        findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).setText("")
                        findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility = View.GONE
                    }

                    // 关键：setOnCheckedChangeListener，只处理用户主动点击
                    radio?.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (buttonView.isPressed && isChecked) {
                            // Both fields take the same code, and each tool reads only one of
                            // them: rotation reads rotate_angle, and every other tool reads
                            // pageRange. For example, tapping "180度" also sets pageRange to "180",
                            // but the rotation form never sends page_type.
                            pageRange = bean?.code!!
                            rotate_angle = bean?.code!!
                            // Keeps a single selection: only the bean whose index equals the
                            // tapped row's layoutPosition stays checked, and every other bean is
                            // unchecked.
                            yemianList.forEachIndexed { i, item ->
                                item.isCheck = holder?.layoutPosition == i
                            }

                            val rv = findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)
                            // RecyclerView throws if the adapter is notified while it is computing
                            // a layout, which can happen when a click arrives during a bind. In
                            // that case the refresh is posted to run after the current pass.
                            if (rv?.isComputingLayout!!) {
                                rv?.post { notifyDataSetChanged() }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                    // Taps anywhere on the cell, not only on the radio, run the same selection and
                    // refresh as the radio listener.
                    holder?.itemView?.setOnClickListener {
                        pageRange = bean?.code!!
                        rotate_angle = bean?.code!!
                        yemianList.forEachIndexed { i, item ->
                            item.isCheck = holder?.layoutPosition == i
                        }

                        val rv = findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)
                        if (rv?.isComputingLayout!!) {
                            rv?.post { notifyDataSetChanged() }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).adapter = adapter

        // Maps the checked quality button to data_quality: high gives "100", middle gives "50",
        // and dizhixiang gives "0".
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_zhiliang).setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                LayoutR.id.activity_pdf_to_image_gaozhiliang ->{
                    data_quality = "100"
                }
                LayoutR.id.activity_pdf_to_image_zhongzhiliang ->{
                    data_quality = "50"
                }
                LayoutR.id.activity_pdf_to_image_dizhixiang ->{
                    data_quality = "0"
                }
            }
        }

        // Maps the merge choice to merge_all: yiye gives "0", hexiang gives "1", and zongxiang
        // gives "2".
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_fangshi).setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                LayoutR.id.activity_pdf_to_image_yiye ->{
                    merge_all = "0"
                }
                LayoutR.id.activity_pdf_to_image_hexiang ->{
                    merge_all = "1"
                }
                LayoutR.id.activity_pdf_to_image_zongxiang ->{
                    merge_all = "2"
                }
            }
        }

        // Maps the format choice to data_format ("png", "jpg" or "bmp"). Only the "PDF图片获取" form
        // reads this value.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_geshi).setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                LayoutR.id.activity_pdf_to_image_geshi_png ->{
                    data_format = "png"
                }
                LayoutR.id.activity_pdf_to_image_geshi_jpg ->{
                    data_format = "jpg"
                }
                LayoutR.id.activity_pdf_to_image_geshi_bmp ->{
                    data_format = "bmp"
                }
            }
        }

        VipHelper.get().onPageOpened(this, handleType)

        // Three routes are possible. A logged-in user whose count is still 0 fetches the count
        // first; a user with a token gets a profile check; anyone else is handled as a guest with
        // local free counts.
        findViewById<TextView>(R.id.activity_pdf_to_image_ok).setOnClickListener {

            // A usedCount of 0 may simply mean the count was never fetched. checkVisitCount("2")
            // loads it and then makes the same decision this handler would have made.
            if (App.usedCount == 0 && LoginUtil.isLogin()) {
                showLoading()
                checkVisitCount("2")
            }else {
                if (app.token.isNotEmpty()){
                    showLoading()
                    fetchUserInfo()
                }else {
                    // A guest may convert free while both the stored "youkecishu" count is below
                    // guestFreeTimes and App.usedCount is at most guestFreeTimes - 1. For example,
                    // with guestFreeTimes 3, counts of 2 and 2 pass, and a count of 3 in either
                    // one fails.
                    val youkeCishu = prefs.getInt("youkecishu", 0)
                    if (youkeCishu < App.guestFreeTimes && App.usedCount <= App.guestFreeTimes - 1){
                        //可以免费使用
                        //判断文件大小是否大于100M
                        if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                            //大于100M
                            showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            // The limit is 1024 * 1024 * 100 = 104,857,600 bytes. The labeled
                            // return leaves only this click lambda, so no loading indicator is
                            // shown and the screen stays open.
                            return@setOnClickListener
                        }
                        showLoading()
                        requestServiceAddress()
                    }else{
                        // VipHelper is told the free uses are gone, yet a file at or under the
                        // 100M limit still goes on to startConvert with handleType.
                        VipHelper.get().onFreeUsesExhausted(this@PdfToImageActivity, handleType)
                        // 判断文件大小
                        if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                            // 大于100M
                            showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            return@setOnClickListener
                        } else {
                            // 小于等于100M
                            startConvert(handleType)
                        }
                    }

                }
            }

        }

        // The hint opens CustomerServiceActivity only while its current text contains "联系客服".
        // requestServiceAddress hides and shows this view, and the view is also passed to
        // ConvertManager.
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).setOnClickListener {
            if (findViewById<TextView>(R.id.activity_pdf_to_image_hint).text.toString().contains("联系客服")) {
                startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
        }

        // This prefetch passes "1", so checkVisitCount only stores the count and starts no
        // conversion.
        if (App.usedCount == 0 && LoginUtil.isLogin()) {
            checkVisitCount("1")
        }


    }

    /**
     * mType "1" only refreshes App.usedCount. mType "2" then repeats the click handler's
     * token-or-guest decision with the fresh count.
     */
    fun checkVisitCount(mType: String) {
        ApiClient.get().fileCount(
            app.uid,
            "0",
            "1",
            "",
            "0"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {

                // Any upstream error becomes an empty FileCountBean and passes through the code ==
                // 1 check below. The doOnError that follows sees only exceptions thrown inside
                // doOnNext.
                FileCountBean()
            }
            .doOnNext {
                dismissLoading()

                if (it != null) {
                    if (it.code == 1) {
                        // Caching the count in App means later clicks skip this fetch unless the
                        // server returned 0.
                        App.usedCount = it.data
                        if (mType == "2") {

                            if (app.token.isNotEmpty()){
                                showLoading()
                                fetchUserInfo()
                            }else {
                                val youkeCishu = prefs.getInt("youkecishu", 0)
                                if (youkeCishu < App.guestFreeTimes && App.usedCount <= App.guestFreeTimes - 1){
                                    //可以免费使用
                                    //判断文件大小是否大于100M
                                    if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                                        //大于100M
                                        showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        return@doOnNext
                                    }
                                    // This guest path adds a step the click handler's guest path
                                    // lacks. When LoginUtil.needVip is true, a dialog offers
                                    // OpenVipActivity on confirm, while cancel still converts;
                                    // buildMultipartBody then limits the pages to freePageLimit
                                    // for a non-VIP.
                                    if (LoginUtil.needVip(this@PdfToImageActivity)){

                                        val mOnClickLoginListener1 = View.OnClickListener {
                                            val intent1 = Intent(this@PdfToImageActivity, OpenVipActivity::class.java)
                                            intent1.putExtra("handleType", handleType)
                                            startActivity(intent1)
                                        }
                                        val mOnClickCancelListener1 = View.OnClickListener {
                                            showLoading()
                                            requestServiceAddress()
                                        }

                                        showTipDialog("非会员用户仅支持转换文档前${App.freePageLimit}页,<br />如需转换全部内容请开通会员。", mOnClickLoginListener1, mOnClickCancelListener1)

                                    }else {
                                        showLoading()
                                        requestServiceAddress()
                                    }

                                }else{
                                    VipHelper.get().onFreeUsesExhausted(this@PdfToImageActivity, handleType)
                                    // 判断文件大小
                                    if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                                        // 大于100M
                                        showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        return@doOnNext
                                    } else {
                                        // 小于等于100M
                                        startConvert(handleType)
                                    }
                                }

                            }



                        }
                    }
                }
            }
            .doOnError {
                dismissLoading()
            }
            .subscribe()
    }

    /**
     * Called only for a VIP whose App.fileLimitNum is non-zero. A count below the limit converts
     * now; a count at or above it goes to uploadFile with handleType.
     */
    fun fetchFileCount() {
        ApiClient.get().fileCount(
            app.uid,
            "0",
            "0",
            "1",
            "1"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {

                // Errors are mapped to an empty bean, as in checkVisitCount. The "服务异常!" toast in
                // doOnError therefore covers only exceptions thrown in doOnNext.
                FileCountBean()
            }
            .doOnNext {
                dismissLoading()

                if (it != null) {
                    if (it.code == 1) {
                        if (it.data < App.fileLimitNum){
                            showLoading()
                            requestServiceAddress()

                        }else {
                            uploadFile(handleType)
                        }

                    } else {
                        ToastUtil.show(it.msg)
                    }
                } else {
                    ToastUtil.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoading()
                ToastUtil.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Loads the profile with the token, copies it into App statics, and branches on VIP status. An
     * auth failure is turned into code 401 and handled like a guest.
     */
    fun fetchUserInfo() {
        ApiClient.get().userInfo(
            app.token
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                // A 401 is detected only by searching the error's text for "401". Any other
                // failure leaves the bean with its default code and ends in the generic toast
                // branch.
                val bean = MyBean()
                if (it.toString().contains("401")) {
                    bean.code = 401
                }
                bean
            }
            .doOnNext {
                dismissLoading()

                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // These App values are read later by other checks. buildMultipartBody,
                            // for example, reads App.isVip to decide whether to cap page_value.
                            App.isVip = it.data.isvip
                            App.vipType = it.data.vip_type
                            // 更新本地的剩余会员转换次数
                            App.vipTimes = it.data.vip_times
                            // 更新本地的剩余免费体验转换次数
                            App.freeTimes = it.data.free_times
                            App.getInstance().setUserId(it.data.user_id)
                            App.nickname = it.data.nickname
                            App.haveSingleDayPackage = it.data.have_singleday_package
                            App.avatar = it.data.avatar
                            App.mobile = it.data.mobile

                            // 将会员状态保存到本地
                            prefs.putString("isVip",App.isVip)

                            // A VIP's file limit is App.fileMaxSize megabytes, e.g. 200 gives
                            // 209,715,200 bytes. Within that limit, an App.fileLimitNum of 0
                            // converts directly and any other value first checks the file count.
                            if (it.data.isvip == "1") {
                                App.vipName = it.data.vip.name
                                // 是会员
                                if (it.data.vip != null) {
                                    if (it.data.vip.package_auth != null) {
                                        App.setPackage(it.data.vip.package_auth)
                                    }

                                    // 更新到期时间
                                    if (it.data.vip != null && App.vipType == "1") {
                                        // exptime holds seconds and is multiplied by 1000 to get
                                        // the milliseconds that DateUtil.format takes, e.g. 1000
                                        // becomes 1,000,000.
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        val exptime = it.data.vip.exptime.toLong()
                                        val timeTransfer = DateUtil.format(exptime * 1000, format)
                                        App.vipExpTime = it.data.vip.exptime
                                        App.vipExpText = "$timeTransfer" + "到期"
                                    } else {
                                        // For VIPs without a dated expiry, App.vipExpText is HTML
                                        // showing the remaining count from vipTimes inside a
                                        // colored font tag.
                                        App.vipExpText =
                                            "会员：" + "<font color=\"#FB4F4B\">" + "剩余" + App.vipTimes + "次" + "</font>"
                                    }
                                }
                                // 已经是会员
                                //判断文件大小是否大于设置的文件最大值
                                if (FileUtil.size(fileBean?.path) > App.fileMaxSize * 1024 * 1024) {
                                    //大于
                                    showSizeLimitDialog(FileUtil.size(fileBean?.path), handleType)

                                } else {
                                    //判断文件个数限制
                                    if (App.fileLimitNum == 0) {
                                        //不限制文件个数
                                        showLoading()
                                        requestServiceAddress()
                                    } else {
                                        // 当前文件个数
                                        showLoading()
                                        fetchFileCount()
                                    }
                                }

                            }else{
                                // A logged-in non-VIP is checked against the stored "usercishu"
                                // count and App.userFreeTimes, together with the same usedCount
                                // test used for guests.
                                val usercishu = prefs.getInt("usercishu", 0)
                                if (usercishu < App.userFreeTimes && App.usedCount <= App.guestFreeTimes - 1){
                                    //可以免费使用
                                    //判断文件大小是否大于100M
                                    if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                                        //大于100M
                                        showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        return@doOnNext
                                    }
                                    showLoading()
                                    requestServiceAddress()

                                }else{
                                    // 判断文件大小
                                    if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                                        // 大于100M
                                        showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                        return@doOnNext
                                    } else {
                                        // 小于等于100M
                                        startConvert(handleType)
                                    }
                                }


                            }
                        } else {
                            ToastUtil.show("获取我的信息失败!")
                        }
                    } else if (it.code == 401) {

                        // An expired or rejected token falls back to the guest rule: the stored
                        // "youkecishu" count against App.guestFreeTimes.
                        val youkeCishu = prefs.getInt("youkecishu", 0)
                        if (youkeCishu < App.guestFreeTimes && App.usedCount <= App.guestFreeTimes - 1){
                            //可以免费使用
                            //判断文件大小是否大于100M
                            if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                                //大于100M
                                showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                return@doOnNext
                            }
                            showLoading()
                            requestServiceAddress()

                        }else{
                            VipHelper.get().onFreeUsesExhausted(this@PdfToImageActivity, handleType)
                            // 判断文件大小
                            if (FileUtil.size(fileBean?.path) > 1024 * 1024 * 100) {
                                // 大于100M
                                showTipDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                                return@doOnNext
                            } else {
                                // 小于等于100M
                                startConvert(handleType)
                            }
                        }




                    } else {
                        ToastUtil.show(it.msg)
                    }
                } else {
                    ToastUtil.show("获取我的信息失败!")
                }
            }
            .doOnError {
                dismissLoading()
                ToastUtil.show("获取我的信息失败!")
            }
            .subscribe()
    }

    /**
     * Builds the upload form from fixed identity fields, the option fields chosen by pageType, and
     * the file itself. It is called only from requestServiceAddress, so the field values are read
     * at that moment.
     */
    fun buildMultipartBody(bean: ServiceAddressBean): MultipartBody {
        var randomString = ""
        // Builds 20 random digits, each 0 to 9 because Math.random() * 10 is truncated. Their MD5
        // hash is sent as file_key.
        for (i in 0 until 20) {
            val ranNum = (Math.random() * 10).toInt()
            randomString += ranNum
        }
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        // 添加表单参数
        builder.addFormDataPart("userid", app.userId)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", Md5Util.md5(randomString))

        // For a non-VIP when LoginUtil.needVip is true, page_value carries App.freePageLimit as
        // text, e.g. 3 becomes "3".
        if (LoginUtil.needVip(this) && App.isVip == "0") {
            //非会员只传限制的页数
            builder.addFormDataPart("page_value", App.freePageLimit.toString())
        }
        //data_format 输出格式，PDF旋转时为旋转角度
        //page_type 处理页面范围 all(所有页面),even(偶数页), odd(奇数页), appoint(指定页码)
        //page_value 指定页码 page_type=appoint 时填写
        //password 文件打开密码
        //merge_all 全部转成一张 示例 0(不合并),1(横向合并),2(纵向合并)
        //data_quality 分页图片质量 值范围(0-100),值越大质量就最好
        when (pageType) {
            "PDF转图片" -> {
                // This tool always sends "png", whatever data_format holds. The page-number text
                // is read from the field only when pageRange is "appoint"; otherwise an empty
                // page_value is sent.
                builder.addFormDataPart("data_format", "png")
                builder.addFormDataPart("page_type", pageRange)
                if (pageRange == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                }else{
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)

                builder.addFormDataPart("data_quality",data_quality)
                builder.addFormDataPart("password", password)
            }
            "PDF图片获取" -> {
                builder.addFormDataPart("data_format", data_format)
                builder.addFormDataPart("page_type", pageRange)
                if (pageRange == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                }else{
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("password", password)
            }
            "PDF旋转" -> {
                // No page_type or page_value is added for rotation, so the pageRange value set by
                // grid taps is never sent here.
                builder.addFormDataPart("data_format", rotate_angle)
                builder.addFormDataPart("password", password)
            }
            "Excel转图片" -> {
                // The Excel, PPT and Word branches differ only in title. Each sends "jpg", the
                // range, merge and quality values, and no password.
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageRange)
                if (pageRange == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                }else{
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality",data_quality)
            }
            "PPT转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageRange)
                if (pageRange == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                }else{
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality",data_quality)
            }
            "Word转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageRange)
                if (pageRange == "appoint") {
                    builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                }else{
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", merge_all)
                builder.addFormDataPart("data_quality",data_quality)
            }
        }
        // The file is attached last, streamed as application/octet-stream under the part name
        // "file" with the file's own name.
        val file = File(fileBean?.path)
        // 添加文件
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, requestFile)
        return builder.build()
    }

    /**
     * Maps the same titles as buildMultipartBody to their endpoint paths. Any other title yields
     * an empty path.
     */
    val apiPath: String
        get() {
            return when (pageType) {
                "PDF转图片" -> {
                    "/doc/pdf2img"
                }

                "PPT转图片" -> {
                    "/doc/ppt2img"
                }

                "Word转图片" -> {
                    "/doc/word2img"
                }

                "PDF旋转" -> {
                    "/pdf/pdfrotate"
                }

                "PDF图片获取" -> {
                    "/pdf/extractimage"
                }

                "Excel转图片" -> {
                    "/doc/excel2img"
                }
              else -> ""
            }
        }

    /**
     * Exposes pageType and handleType as read-only values for the ConvertManager.convert call.
     */
    val typeName: String
        get() {
            return pageType
        }

    val handleTypes: String
        get() {
            return handleType
        }

    /**
     * Hides the hint while the request runs. Every failure branch shows it again along with a
     * toast; only a successful address hands the job to ConvertManager.
     */
    fun  requestServiceAddress() {
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.GONE
        ApiClient.get().serviceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {

                // An error becomes an empty ServiceAddressBean, so a failed request ends in the
                // code or null-data branches below rather than in doOnError.
                ServiceAddressBean()
            }
            .doOnNext {
                dismissLoading()

                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // The form is built here, after the address arrives, because
                            // buildMultipartBody reads appSecret and serverid from this response.
                            // ConvertManager also receives the hint and redown views to update.
                            ConvertManager.getInstance().convert(
                                this@PdfToImageActivity,
                                fileBean,
                                it,
                                findViewById<TextView>(R.id.activity_pdf_to_image_hint),
                                typeName,
                                buildMultipartBody(it),
                                apiPath,
                                handleTypes,
                                findViewById<TextView>(R.id.activity_pdf_to_image_redown)
                            )
                        } else {
                            findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                            ToastUtil.show("获取转换地址失败!")
                        }

                    } else {
                        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                        ToastUtil.show(it.msg)
                    }
                } else {
                    findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                    ToastUtil.show("服务异常!")
                }
            }
            .doOnError {
                findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                dismissLoading()
                ToastUtil.show("服务异常!")

            }
            .subscribe()
    }




    /**
     * Releases ConvertManager, then deletes the path PathUtil returns for an empty name. If that
     * path is a non-empty directory, File.delete removes nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        ConvertManager.getInstance().release()
        File(PathUtil.getCacheFilePath("")).delete()
    }

}
