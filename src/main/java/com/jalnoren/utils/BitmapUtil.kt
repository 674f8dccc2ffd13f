/*
 * Decodes bitmaps from a file path or from the app's assets. use closes the asset stream after
 * decoding, and reading assets needs App to have been created.
 */
package com.jalnoren.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalnoren.app.App
import java.io.File

object BitmapUtil {
    /**
     * 没有该文件时返回 null
     */
    fun getBitmapFromPath(path: String): Bitmap? {
        return if (File(path).exists()) BitmapFactory.decodeFile(path) else null
    }

    fun getBitmapFromAssets(path: String): Bitmap {
        return App.get().assets.open(path).use { BitmapFactory.decodeStream(it) }
    }
}
