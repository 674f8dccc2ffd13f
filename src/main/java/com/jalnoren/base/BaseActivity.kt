/*
 * A template activity whose onCreate runs setScreenRotation, then sets the view returned by
 * initContentView, then runs initData, initView and initListener in that order. Orientation is
 * therefore requested before layout, and the last three hooks can rely on the content view
 * existing. Only initContentView must be overridden.
 */
package com.jalnoren.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

abstract class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenRotation()
        setContentView(initContentView())
        initData()
        initView()
        initListener()
    }

    open fun setScreenRotation() {
    }

    abstract fun initContentView(): View

    open fun initData() {
    }

    open fun initView() {
    }

    open fun initListener() {
    }

    fun findView(id: Int): View? {
        return findViewById(id)
    }

    /**
     * 给 RelativeLayout 中的 View 添加一条布局规则
     */
    fun addRule(view: View?, verb: Int, subject: Int) {
        // The view's params must be RelativeLayout.LayoutParams, or the cast throws. Writing the
        // params back makes the new rule take effect on the next layout.
        val layoutParams = view?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(verb, subject)
        view.layoutParams = layoutParams
    }
}
