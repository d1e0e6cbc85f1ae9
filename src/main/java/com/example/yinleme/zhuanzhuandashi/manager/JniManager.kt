/*
 * Returns a representative frame of the video at path, or null on any failure; the retriever is
 * always released.
 */
package com.example.yinleme.zhuanzhuandashi.manager

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

object JniManager {
    @JvmStatic
    fun getVideoCover(path: String?): Bitmap? {
        val r = MediaMetadataRetriever()
        return try { r.setDataSource(path); r.frameAtTime } catch (e: Exception) { null } finally { r.release() }
    }
}
