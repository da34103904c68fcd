/*
 * Caches the first inflated root view and returns it again whenever the fragment's view is
 * recreated, so initData runs once per instance. onResume calls the immersionInit hook only while
 * the fragment is user-visible. setUserVisibleHint calls onResume again when a resumed fragment
 * becomes visible, so the hook also runs on each page switch.
 */
package com.zalnevia.teachers.app

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.core.utils.isNull
import com.zalnevia.widget.dialog.LoadingDialog

abstract class BaseFragment : Fragment() {

    var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // After the first inflation the cached root is reused, so the views keep their state
        // across view recreation.
        return if (isNull(root)) inflater.inflate(getLayoutId(), container, false) else root!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isNull(view)) return

        // Because root is set only once, a recreated view does not call initData again.
        if (isNull(root)) {
            root = view
            initData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A change of visibility hint does not trigger any lifecycle callback, so onResume is
        // called here by hand.
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            immersionInit()
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initData()

    open fun immersionInit() {}

    /**
     * If no activity is attached at first access, lazy stores null and keeps returning null
     * afterwards.
     */
    val loading: LoadingDialog? by lazy {
        if (activity == null) null else LoadingDialog.Builder(activity!!).create()
    }
}
