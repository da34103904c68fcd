package com.zalnevia.teachers.ui.task

import android.view.View

import com.zalnevia.teachers.R
import com.zalnevia.teachers.ui.dialog.PhotoDialog
import com.zalnevia.widget.toast.XToast

class PhotoPickClickListener(val activity: TaskEditActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // 最多可选10张图片
        val remaining = 10 - activity.images.size - activity.tclContent.getImageContent().size
        // With 10 images already chosen or kept there is nothing left to pick, so the dialog is not shown.
        if (remaining == 0) {
            XToast.danger(activity.applicationContext, "图片数量已达上限", R.mipmap.common_hint_exclamation_mark)
            return
        }

        // The remaining count becomes the picker's max. For example, 7 chosen images allow 3 more.
        PhotoDialog.newInstance()
                .apply {
                    // 设置显示在底部
                    isBottomDialog(true)
                    // 拍照还是选图
                    PhotoSourceClickListener(this, this@PhotoPickClickListener, remaining).let {
                        setPositiveButton("", it)
                    }
                    show(this@PhotoPickClickListener.activity.supportFragmentManager, "photo")
                }

    }
}
