/*
 * SELF_PATH resolves through App.get() on each read, so it works only after App.onCreate has run.
 */
package com.jalnoren.app

object C {
    object Path {
        /**
         * 应用自己的文件目录
         */
        val SELF_PATH: String
            get() = App.get().filesDir.absolutePath
    }
}
