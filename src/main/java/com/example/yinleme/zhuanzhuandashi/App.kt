/*
 * Holds process-wide state: the application instance, the signed-in user's token and id, the
 * storage root, and, in the companion, the membership flags and limits the file screens read, such
 * as isVip, fileMaxSize and batchProcess. setPackage copies a member package's limits into those
 * fields, and FileListAdapter2 reads them when it checks a tap or a check.
 */
package com.example.yinleme.zhuanzhuandashi

import android.app.Application
import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.example.yinleme.zhuanzhuandashi.bean.MyBean

class App : Application() {
    var token = ""
    /**
     * One backing value sits behind uid, userId and setUserId, and setUserId stores a null id as
     * an empty string.
     */
    private var _userId = ""
    var uid: String
        get() = _userId
        set(v) { _userId = v }
    val userId: String get() = _userId
    fun setUserId(id: String?) { _userId = id ?: "" }

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so getInstance throws until this assignment has run.
        instance = this
        Utils.init(this)
        // rootDir stays empty until onCreate runs, and the path always ends with a slash so names
        // can be appended directly.
        rootDir = Environment.getExternalStorageDirectory().absolutePath + "/DocConvert/"
    }

    companion object {
        private lateinit var instance: App
        @JvmStatic fun getInstance() = instance

        const val SORT_DESC = 1
        @JvmField var sortType = 0
        @JvmField var drawablePosition = 2
        @JvmField var permissionCode = 30002
        @JvmField var permissionRequestCode = 30002
        @JvmField var rootDir = ""

        @JvmField var isVip: String? = "0"
        /**
         * FileListAdapter2 reads this in megabytes as fileMaxSize * 1024 * 1024. While it is still
         * 0, a member's nonempty file is over the limit.
         */
        @JvmField var fileMaxSize = 0
        @JvmField var batchProcess = 0
        @JvmField var fileLimitNum = 0

        @JvmField var usedCount = 0
        @JvmField var guestFreeTimes = 3
        @JvmField var userFreeTimes = 3
        @JvmField var freePageLimit = 5

        @JvmField var vipType: String? = null
        @JvmField var vipTimes: String? = null
        @JvmField var freeTimes: String? = null
        @JvmField var nickname: String? = null
        @JvmField var avatar: String? = null
        @JvmField var mobile: String? = null
        @JvmField var userPhone: String? = null
        @JvmField var haveSingleDayPackage: String? = null
        @JvmField var vipName: String? = null
        @JvmField var haveWatermark = 0
        @JvmField var tableMerge = 0
        @JvmField var vipExpTime: String? = null
        @JvmField var vipExpText: String? = null

        /** The member package's limits from the user info (PdfToImageActivity.fetchUserInfo, FindVideoActivity.refreshMemberInfo). */
        @JvmStatic fun setPackage(auth: MyBean.PackageAuthBean) {
            // 更新文件大小限制 转换本地数据
            fileMaxSize = auth.file_maxsize.toInt()
            // 更新文件个数限制 转换本地数据
            fileLimitNum = auth.file_limit_num.toInt()
            // 更新水印
            haveWatermark = auth.have_watermark.toInt()
            // 更新表格合并转换本地数据
            tableMerge = auth.table_merge.toInt()
            // 更新批量转换本地数据
            batchProcess = auth.batch_process.toInt()
        }
    }
}
