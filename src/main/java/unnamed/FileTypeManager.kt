// The one table of tool functions and the file-type registry; FileConfig, FileTypeHelper, ArchiveSupport,
// ThumbnailManager, ImageLoaderManager and MimeTypeHelper hand on to FileTypeManager.
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.example.yinleme.qntpys.R

/**
 * The single source of extension lists and tool rows; the helper objects below only forward to it.
 */
object FileTypeManager {
    /** A tool function: handle type, page title, and the "/"-joined upper-case extensions it accepts. */
    data class Tool(val type: String, val title: String, val endName: String)

    /**
     * Extensions are upper case and joined with "/". Callers upper-case an extension and test it
     * against split('/'), so "jpg" matches JPG.
     */
    @JvmField
    val image = "JPG/JPEG/PNG/GIF/BMP/WEBP"

    @JvmField
    val video = "MP4/3GP/AVI/MKV/MOV/FLV/WMV/M4V"

    /** Library type of the picture library (FileListActivity.getLibraryType()). */
    @JvmField
    val TYPE_IMAGE = 1

    /**
     * DOCS and ARCHIVES are private and reach callers only through TOOLS and the archive check.
     */
    private const val DOCS = "PDF/DOC/DOCX/XLS/XLSX/PPT/PPTX/TXT"
    private const val ARCHIVES = "ZIP/RAR/7Z/TAR/GZ"

    /**
     * Row order is the order getConvertTypes shows. Lookups by type or title take the first match,
     * so a repeated type or title would hide later rows.
     */
    @JvmField
    val TOOLS = listOf(
        Tool("fileread", "文档阅读", DOCS),
        Tool("pdftoimage", "PDF转图片", "PDF"),
        Tool("pdfgetimage", "PDF图片获取", "PDF"),
        Tool("pdfrotate", "PDF旋转", "PDF"),
        Tool("wordtoimage", "Word转图片", "DOC/DOCX"),
        Tool("ppttoimage", "PPT转图片", "PPT/PPTX"),
        Tool("exceltoimage", "Excel转图片", "XLS/XLSX"),
        Tool("pdfdecode", "PDF解密", "PDF"),
        Tool("pdfmerge", "PDF合并", "PDF"),
        Tool("pdfcompress", "PDF压缩", "PDF"),
        Tool("pdfsplit", "PDF拆分", "PDF"),
        Tool("pdfsign", "PDF签名", "PDF"),
        Tool("pdftoword", "PDF转Word", "PDF"),
        Tool("cadtoimage", "CAD转图片", "DWG/DXF"),
        Tool("cadversion", "CAD版本转换", "DWG/DXF"),
        Tool("filepack", "ZIP压缩", "$DOCS/$image/$video"),
        Tool("unzip", "解压文件", ARCHIVES),
        Tool("imagecompress", "图片压缩", image),
        Tool("videocompress", "视频压缩", video),
        Tool("wordcompress", "Word压缩", "DOC/DOCX"),
        Tool("pptcompress", "PPT压缩", "PPT/PPTX"),
    )

    @JvmStatic
    fun getInstance() = this

    /**
     * A null or unknown type gives an empty string.
     */
    fun getEndName(handleType: String?) = TOOLS.firstOrNull { it.type == handleType }?.endName ?: ""

    /** Type icon for an extension; [kind] (1 or 2) picks no variant, there is one icon set. */
    fun getIcon(ctx: Context, ext: String?, kind: Int): Drawable? {
        // A null extension becomes empty and so falls to the unknown-type icon.
        val e = ext.orEmpty().uppercase()
        // Example: "mp4" upper-cases to MP4, misses the image list and takes the video icon, while
        // "pdf" takes the unknown icon.
        val id = when {
            e in image.split('/') -> R.drawable.jpg
            e in video.split('/') -> R.drawable.no_video
            else -> R.drawable.weizhi
        }
        return ContextCompat.getDrawable(ctx, id)
    }

    fun getFileIcon(ctx: Context, ext: String?, kind: Int) = getIcon(ctx, ext, kind)

    fun getMimeType(nameOrPath: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getFileType(nameOrPath).lowercase()) ?: "*/*"

    /**
     * True for anything outside ZIP, RAR, 7Z, TAR and GZ, including an empty extension: "rar"
     * gives false, "pdf" gives true.
     */
    fun isUnsupportedForUnzip(ext: String) = ext.uppercase() !in ARCHIVES.split('/')

    /**
     * Gives the same answer as isUnsupportedForUnzip, under another name.
     */
    fun isUnzipUnsupported(ext: String) = isUnsupportedForUnzip(ext)
}

/**
 * IMAGE_TYPE and VIDEO_TYPE are the same strings as image and video, copied when the object loads.
 */
object FileConfig {
    val IMAGE_TYPE = FileTypeManager.image
    val VIDEO_TYPE = FileTypeManager.video

    fun getInstance() = this

    fun isUnsupportedArchive(ext: String) = FileTypeManager.isUnsupportedForUnzip(ext)

    fun getThumbnail(ctx: Context, ext: String?, kind: Int) = FileTypeManager.getIcon(ctx, ext, kind)
}

object FileTypeHelper {
    val IMAGE = FileTypeManager.image
    val VIDEO = FileTypeManager.video

    fun getInstance() = this

    fun isUnsupportedArchive(ext: String) = FileTypeManager.isUnsupportedForUnzip(ext)

    fun getThumbnail(ctx: Context, ext: String?, kind: Int) = FileTypeManager.getIcon(ctx, ext, kind)
}

object ArchiveSupport {
    /**
     * Carries the value of TYPE_IMAGE, 1, under another name.
     */
    val TYPE_FOLDER = FileTypeManager.TYPE_IMAGE

    fun instance() = this

    fun isUnsupported(ext: String) = FileTypeManager.isUnsupportedForUnzip(ext)
}

object ThumbnailManager {
    fun getInstance() = this

    fun getThumbnail(ctx: Context, ext: String?, kind: Int) = FileTypeManager.getIcon(ctx, ext, kind)
}

object ImageLoaderManager {
    fun get() = this

    fun request(ctx: Context, ext: String?, kind: Int) = FileTypeManager.getIcon(ctx, ext, kind)
}

object MimeTypeHelper {
    @JvmStatic
    fun getInstance() = this

    fun getMimeType(nameOrPath: String) = FileTypeManager.getMimeType(nameOrPath)
}

object ResourceIds {
    /**
     * The drawable id of R.drawable.about, as a JvmField for Java callers.
     */
    @JvmField
    val ABOUT = R.drawable.about
}
