// File, size, date, storage, status-bar and dp helpers: FileUtil, DateUtil, StorageUtil and DensityUtil
// hold the logic, the other names hand on to them.
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.PathBean
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the real helpers; each similarly named object in this file forwards here, so a change
 * reaches every name.
 */
object FileUtil {
    /** Extension of a name or path, without the dot; "" when there is none. */
    fun getFileType(path: String?): String = path.orEmpty().substringAfterLast('/').substringAfterLast('.', "")

    /**
     * Picks the largest unit the value stays under, in steps of 1024, with two decimals in the US
     * locale so the separator is always a point: 1536 gives "1.50KB", 1023 gives "1023B", and a
     * negative size takes the first branch.
     */
    fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "${bytes}B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", bytes / 1024.0)
        bytes < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", bytes / 1048576.0)
        else -> String.format(Locale.US, "%.2fGB", bytes / 1073741824.0)
    }

    fun formatFileSize(bytes: Long) = formatSize(bytes)

    /**
     * Null gives 0, and File.length() also gives 0 for a missing file, so the two cases look
     * alike.
     */
    fun size(path: String?): Long = if (path == null) 0L else File(path).length()

    fun toPreviewName(name: String?): String? = getFileType(name)

    /**
     * Looks up the platform's status_bar_height dimension by name; an id of 0 means there is no
     * such resource, and the height is then 0.
     */
    fun getStatusBarHeight(ctx: Context): Int {
        val id = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) ctx.resources.getDimensionPixelSize(id) else 0
    }

    fun requestPermissions(act: Activity, perms: Array<String>, code: Int = App.permissionCode) =
        ActivityCompat.requestPermissions(act, perms, code)

    /** [name], or "base(n).ext" with the first n that is not taken in [dir]. */
    fun getUniqueFileName(name: String, dir: String): String {
        // Everything before the last dot is the base and the rest, dot included, is the suffix;
        // with no dot the whole name is the base and the suffix is empty.
        val base = name.substringBeforeLast('.')
        var result = name
        var n = 1
        // Tries n = 1, 2, … until the name is free in dir: with a.pdf and a(1).pdf present,
        // "a.pdf" becomes "a(2).pdf", "x.tar.gz" becomes "x.tar(1).gz" and "notes" becomes
        // "notes(1)".
        while (File(dir, result).exists()) result = base + "(" + n++ + ")" + name.substring(base.length)
        return result
    }

    /** Scans the file, or every file under the folder. */
    fun scanFile(ctx: Context, path: String) = MediaScannerConnection.scanFile(
        ctx, File(path).walk().filter { it.isFile }.map { it.path }.toList().toTypedArray(), null, null)

    /**
     * Copies one file or a whole tree, overwriting files already at the target; copyRecursively
     * throws on the first error, such as a missing source.
     */
    fun copy(from: String, to: String) {
        File(from).copyRecursively(File(to), true)
    }
}

object FileUtils {
    fun getFileSize(path: String?) = FileUtil.size(path)
}

object FileSizeUtil {
    fun getFileSize(path: String?) = FileUtil.size(path)
}

object FileSizeUtils {
    @JvmStatic
    fun getFileSize(path: String?) = FileUtil.size(path)
}

object FileCopier {
    fun copy(from: String, to: String) = FileUtil.copy(from, to)
}

object FileHelper {
    @JvmStatic
    fun copy(from: String, to: String) = FileUtil.copy(from, to)

    fun formatSize(bytes: Long) = FileUtil.formatSize(bytes)

    fun getFileType(path: String?) = FileUtil.getFileType(path)
}

object FileTypeUtils {
    fun getFileType(path: String?) = FileUtil.getFileType(path)

    fun formatSize(bytes: Long) = FileUtil.formatSize(bytes)

    fun formatFileSize(bytes: Long) = FileUtil.formatSize(bytes)

    /** A sampled bitmap for an image, a frame for a video, else null. */
    fun getThumbnail(ctx: Context, path: String?): Bitmap? {
        // The extension is upper-cased before it is matched against FileTypeManager's
        // slash-separated lists; a null path or one without an extension gives "" and returns null
        // on the next line.
        val ext = getFileType(path).uppercase()
        if (path == null || ext.isEmpty()) return null
        if (ext in FileTypeManager.image.split('/')) {
            val o = BitmapFactory.Options()
            o.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, o)
            // Shrinks the longer side towards 256 pixels: 4000×3000 gives 4000/256 = 15, a side of
            // 511 or less keeps 1, and the decoder may round the factor down to a power of two.
            o.inSampleSize = maxOf(1, maxOf(o.outWidth, o.outHeight) / 256)
            o.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, o)
        }
        if (ext !in FileTypeManager.video.split('/')) return null
        val r = MediaMetadataRetriever()
        return try {
            r.setDataSource(path)
            // A representative frame chosen by the retriever; setDataSource throws on unreadable
            // or unsupported files, and the catch turns that into null.
            r.frameAtTime
        } catch (e: RuntimeException) {
            null
        } finally {
            r.release()
        }
    }
}

object MyUtils {
    fun getStatusBarHeight(act: Activity) = FileUtil.getStatusBarHeight(act)

    /**
     * "/a/b/c.pdf" gives "c.pdf"; File drops a trailing slash, so "/a/b/" gives "b".
     */
    fun getUrlFileName(path: String): String = File(path).name

    /** Breadcrumbs: the storage root, then one entry per folder down to [path]. */
    fun getPathList(path: String): MutableList<PathBean> {
        val root = StorageUtil.getRootPath()
        val under = path.startsWith(root)
        // With root "/storage/emulated/0", the path "/storage/emulated/0/t/sub" yields the fixed
        // first crumb, then "t" and "sub"; a path outside the root gets only its own segments, and
        // empty pieces from doubled slashes are dropped.
        val names = (if (under) path.substring(root.length) else path).split('/').filter { it.isNotEmpty() }
        return ((if (under) listOf("内部存储") else emptyList()) + names).mapTo(ArrayList()) { name ->
            PathBean().also { it.title = name }
        }
    }

    fun getFileType(path: String) = FileUtil.getFileType(path)

    fun openFile(act: Activity, f: File) {
        // The authority is packageName + ".fileprovider", and the read grant lets whichever app
        // the user picks in the chooser open the URI.
        val uri = FileProvider.getUriForFile(act, act.packageName + ".fileprovider", f)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, FileTypeManager.getMimeType(f.name))
        act.startActivity(Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "打开"))
    }

    fun copyText(text: String) {
        val cm = App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    fun formatFileSize(bytes: Long) = FileUtil.formatSize(bytes)

    fun refreshGallery(ctx: Context, path: String) = FileUtil.scanFile(ctx, path)
}

object Utils {
    private val pinyinFormat = HanyuPinyinOutputFormat().apply { toneType = HanyuPinyinToneType.WITHOUT_TONE }

    @JvmStatic
    fun getStatusBarHeight(act: Activity) = FileUtil.getStatusBarHeight(act)

    @JvmStatic
    fun getFileType(path: String?) = FileUtil.getFileType(path)

    /** Lower-case pinyin of each Chinese character; other characters as they are (lower-cased). */
    @JvmStatic
    fun getPingYin(s: String): String = s.map {
        // A character with no pinyin (null from the helper) is kept, lower-cased; one with several
        // readings takes the first, so "中A1" gives "zhonga1".
        PinyinHelper.toHanyuPinyinStringArray(it, pinyinFormat)?.firstOrNull() ?: it.lowercase()
    }.joinToString("")
}

object ScreenUtil {
    fun statusBarHeight(act: Activity) = FileUtil.getStatusBarHeight(act)

    fun formatSize(bytes: Long) = FileUtil.formatSize(bytes)

    fun previewOf(path: String?): String? = FileUtil.getFileType(path)
}

object ScreenUtils {
    fun getStatusBarHeight(act: Activity) = FileUtil.getStatusBarHeight(act)
}

/** Draws the screen under a transparent status bar; the layouts' spacer takes its height. */
object StatusBarUtil {
    @Suppress("DEPRECATION")
    fun set(act: Activity) {
        val w = act.window
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN and LAYOUT_STABLE let content run under the bar, and LIGHT_STATUS_BAR
        // draws the bar's icons dark.
        w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

object DensityUtil {
    /**
     * Uses the system display metrics, not a Context's, and adds 0.5 before truncating so the
     * result rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28 px.
     */
    fun dp2px(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp(dp: Float) = dp2px(dp)
}

object DensityUtils {
    @JvmStatic
    fun dpToPx(dp: Float) = DensityUtil.dp2px(dp)

    @JvmStatic
    fun dp2px(dp: Float) = DensityUtil.dp2px(dp)
}

object DensityHelper {
    @JvmStatic
    fun dp2px(dp: Float) = DensityUtil.dp2px(dp)
}

object StorageUtil {
    /**
     * The primary shared storage folder; every other storage name here and MyUtils.getPathList
     * build on it.
     */
    @Suppress("DEPRECATION")
    fun getRootPath(): String = Environment.getExternalStorageDirectory().absolutePath
}

object StorageUtils {
    @JvmStatic
    fun getSdCardPath() = StorageUtil.getRootPath()
}

object StorageHelper {
    @JvmStatic
    fun getRootPath() = StorageUtil.getRootPath()
}

object SdCardUtil {
    fun getRootPath() = StorageUtil.getRootPath()
}

object DateUtil {
    /**
     * The caller's format fixes the pattern and time zone; SimpleDateFormat is not thread-safe, so
     * one instance must not be used by two threads at once.
     */
    fun format(millis: Long, f: SimpleDateFormat): String = f.format(Date(millis))
}

object DateUtils {
    fun format(millis: Long, f: SimpleDateFormat) = DateUtil.format(millis, f)
}

object DateFormatter {
    fun format(millis: Long, f: SimpleDateFormat) = DateUtil.format(millis, f)
}

object TimeUtil {
    fun millisToString(millis: Long, f: SimpleDateFormat) = DateUtil.format(millis, f)
}

object Md5Util {
    /**
     * Hashes the string's UTF-8 bytes and writes each byte as two lower-case hex digits, 32
     * characters in all; a negative byte prints unsigned, as in "ff".
     */
    fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}

/**
 * Creates the convert folder under the app cache on each call before joining, so "x.pdf" gives
 * "<cacheDir>/convert/x.pdf".
 */
object PathUtil {
    /** The conversion cache folder (created on demand) plus [name]. */
    fun getCacheFilePath(name: String) = File(App.getInstance().cacheDir, "convert").apply { mkdirs() }.path + "/" + name
}
