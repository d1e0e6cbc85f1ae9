// Helpers of the Java screens (picker, customer service): media queries, channel switches, dialing.
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean

/**
 * Java screens call these as statics; several only hand on to FileUtil, MyUtils or StorageUtil.
 */
object CommonUtils {
    @JvmStatic
    fun getStatusBarHeight(act: Activity) = FileUtil.getStatusBarHeight(act)

    /**
     * getPackageInfo throws when the package is not found, and runCatching turns that into false.
     */
    @JvmStatic
    fun isQQInstalled(ctx: Context) = runCatching { ctx.packageManager.getPackageInfo("com.tencent.mobileqq", 0) }.isSuccess

    /** The gallery folder, ending with "/". */
    @JvmStatic
    fun getSaveDirPath() = StorageUtil.getRootPath() + "/DCIM/"

    @JvmStatic
    fun getUrlFileName(path: String) = MyUtils.getUrlFileName(path)

    @JvmStatic
    fun notifyMediaScan(ctx: Context, path: String) = FileUtil.scanFile(ctx, path)

    /** "mm:ss", or "h:mm:ss" from one hour. */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        // Whole seconds, truncated: 3725999 ms gives 3725.
        val s = millis / 1000
        // 3725 s gives "1:02:05" and 65 s gives "01:05". The hour field is unpadded and has no
        // upper bound.
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
    }

    @JvmStatic
    fun formatFileSize(bytes: Long) = FileUtil.formatSize(bytes)

    /** Sets [d] as the compound drawable at [position]: 0 left, 1 top, 2 right, 3 bottom. */
    @JvmStatic
    fun setTextViewDrawable(tv: TextView, d: Drawable?, position: Int) {
        // The other three slots stay null, so any drawable set earlier in them is cleared.
        val ds = arrayOfNulls<Drawable>(4)
        // A position outside 0..3 throws ArrayIndexOutOfBoundsException.
        ds[position] = d
        tv.setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3])
    }

    @JvmStatic
    fun requestPermissions(act: Activity, perms: Array<String>) = FileUtil.requestPermissions(act, perms, App.permissionRequestCode)

    /** Images whose path ends with none of [excluded]. */
    @JvmStatic
    fun getImageFile(ctx: Context, excluded: Array<String>) = imagePaths(ctx).filter { p -> excluded.none { p.endsWith(it) } }

    /** Images whose path ends with one of [suffixes]. */
    @JvmStatic
    fun getImageFile2(ctx: Context, suffixes: Array<String>) = imagePaths(ctx).filter { p -> suffixes.any { p.endsWith(it) } }

    /**
     * Uses the application context, so the caller passes none; rows arrive newest first.
     */
    @JvmStatic
    fun getVideoFiles(): List<VideoFileBean> {
        val list = ArrayList<VideoFileBean>()
        val cols = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.MediaColumns.SIZE)
        query(App.getInstance(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols) { c ->
            list.add(VideoFileBean().also {
                // Column indexes follow the order of cols. DURATION is in milliseconds and SIZE in
                // bytes, as MediaStore stores them.
                it.path = c.getString(0)
                it.fileName = c.getString(1)
                it.duration = c.getLong(2)
                it.size = c.getLong(3)
            })
        }
        return list
    }

    /**
     * Rows with a null path are skipped. getImageFile and getImageFile2 match suffixes
     * case-sensitively, so excluding ".gif" still keeps "a.GIF". An empty suffix array gives every
     * path to getImageFile and none to getImageFile2.
     */
    private fun imagePaths(ctx: Context) = ArrayList<String>().also { list ->
        query(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DATA)) { c ->
            c.getString(0)?.let { list.add(it) }
        }
    }

    /** Newest first. */
    private fun query(ctx: Context, uri: Uri, cols: Array<String>, row: (Cursor) -> Unit) {
        // A null cursor yields no rows, and use closes the cursor even if a row callback throws.
        ctx.contentResolver.query(uri, cols, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")?.use {
            while (it.moveToNext()) row(it)
        }
    }
}

/** Distribution-channel switches of the customer-service screen, from the resources `channel` and `channel_restricted`. */
object ChannelUtils {
    /**
     * Read once when the object first loads. As a JvmField var, Java can reassign it, and every
     * check reads the current value.
     */
    @JvmField
    var channel: String = App.getInstance().getString(R.string.channel)

    /** Whether the restricted channel's restriction is switched on. */
    @JvmField
    var restricted = App.getInstance().resources.getBoolean(R.bool.channel_restricted)

    private val QQ_SERVICE_CHANNELS = setOf("qq", "yingyongbao")

    /**
     * ctx is not read; only the two channels in the set return true.
     */
    @JvmStatic
    fun useQqService(ctx: Context) = channel in QQ_SERVICE_CHANNELS

    /**
     * Independent of isRestrictionActive: this method tests the channel name, while that one reads
     * the resource flag.
     */
    @JvmStatic
    fun isRestrictedChannel() = channel == "huawei"

    @JvmStatic
    fun isRestrictionActive() = restricted

    @JvmStatic
    fun useAltWeixinCode() = channel == "lanren"
}

/**
 * NEW_TASK is needed because the dialer is started from the application context, not from an
 * activity.
 */
object CallHelper {
    @JvmStatic
    fun getInstance() = this

    /** Opens the dialer with [number] filled in; nothing is called without the user. */
    fun call(number: String) = App.getInstance()
        .startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
