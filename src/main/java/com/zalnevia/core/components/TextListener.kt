/*
 * Adapts TextWatcher to three optional lambdas, so callers supply only the callbacks they need; a
 * null lambda makes that event do nothing.
 */
package com.zalnevia.core.components

import android.text.Editable
import android.text.TextWatcher

/**
 * TextListener: 封装输入框监听
 * @param before [CharSequence] 输入框内容变化前
 * @param after [Editable] 输入后
 * @param on [CharSequence] 输入时
 */
class TextListener constructor(
    private val after:((text:Editable?)->Unit)?=null,
    private val before:((text:CharSequence?,start:Int,before:Int,count:Int)->Unit)?=null,
    private val on:((text:CharSequence?,start:Int,before:Int,count:Int)->Unit)?=null
):TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        after?.invoke(s)
    }

    /**
     * Arguments are passed by position, so TextWatcher's count and after fill the lambda's third
     * and fourth parameters.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        before?.invoke(s,start,count,after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        on?.invoke(s,start,before,count)
    }
}
