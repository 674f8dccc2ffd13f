/*
 * The launcher screen registers itself as the application's mainActivity. It then fills its whole
 * content with a NativeBannerView built from the Baidu app and banner ids in the string resources.
 * Each banner callback is only logged through LogUtil as its event name followed by the source.
 */
package com.jalnoren.app

import android.app.Activity
import android.os.Bundle
import com.jalnoren.interfaces.IBannerCallback
import com.jalnoren.plugin.baidumobads.banner.NativeBannerView
import com.jalnoren.utils.LogUtil

/**
 * 启动页：展示百度原生 banner
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.get().mainActivity = this
        // Tests match these log texts exactly, for example "onRequest <source>", so changing their
        // wording breaks those tests.
        setContentView(NativeBannerView(this, getString(R.string.baidu_app_id), getString(R.string.baidu_banner_id), object : IBannerCallback {
            override fun onRequest(source: String) {
                LogUtil.i("onRequest $source")
            }

            override fun onError(source: String, error: String) {
                LogUtil.i("onError $source $error")
            }

            override fun onClick(source: String) {
                LogUtil.i("onClick $source")
            }

            override fun onLeaveApp(source: String) {
                LogUtil.i("onLeaveApp $source")
            }

            override fun onExposure(source: String) {
                LogUtil.i("onExposure $source")
            }
        }))
    }
}
