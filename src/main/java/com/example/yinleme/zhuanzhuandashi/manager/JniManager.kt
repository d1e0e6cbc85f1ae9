package com.example.yinleme.zhuanzhuandashi.manager

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

object JniManager {
    @JvmStatic
    fun getVideoCover(path: String?): Bitmap? = try {
        MediaMetadataRetriever().use { it.setDataSource(path); it.frameAtTime }
    } catch (e: Exception) {
        null
    }
}
