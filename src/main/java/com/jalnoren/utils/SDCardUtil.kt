/*
 * Gives the external storage root path without checking the mount state or App.writeSDCard.
 */
package com.jalnoren.utils

import android.os.Environment

object SDCardUtil {
    fun getSDPATH(): String {
        return Environment.getExternalStorageDirectory().absolutePath
    }
}
