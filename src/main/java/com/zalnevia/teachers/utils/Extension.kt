/*
 * Adds helpers for launching activities, showing toasts and loading images. The start overloads
 * build an explicit Intent to the reified type T and attach extras either from a Bundle or from
 * string pairs. The fragment overloads resolve the host activity first. danger and success show an
 * XToast with a default icon through the application context, and load passes any Glide-accepted
 * source into an ImageView.
 */
package com.zalnevia.teachers.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.teachers.R
import com.zalnevia.widget.toast.XToast

private inline fun <reified T> Activity.start(args: Bundle? = null) {
    val intent = Intent(this, T::class.java)
    if (args != null) intent.putExtras(args)
    startActivity(intent)
}

private inline fun <reified T> Fragment.start(args: Bundle? = null) {
    // Throws if the fragment is not attached to an activity.
    val intent = Intent(activity!!, T::class.java)
    if (args != null) intent.putExtras(args)
    startActivity(intent)
}

private inline fun <reified T> Activity.start(vararg args: Pair<String, String>) {
    val intent = Intent(this, T::class.java)
    // An empty vararg attaches no bundle at all; a repeated key keeps the last value, so ("a" to
    // "1", "a" to "2") yields "a" = "2".
    args.takeIf { it.isNotEmpty() }?.let {
        val bundle = Bundle()
        for (arg in it) {
            bundle.putString(arg.first, arg.second)
        }
        intent.putExtras(bundle)
    }
    startActivity(intent)
}

private inline fun <reified T> Fragment.start(vararg args: Pair<String, String>) {
    val intent = Intent(activity!!, T::class.java)
    args.takeIf { it.isNotEmpty() }?.let {
        val bundle = Bundle()
        for (arg in it) {
            bundle.putString(arg.first, arg.second)
        }
        intent.putExtras(bundle)
    }

    startActivity(intent)
}

fun Context.danger(msg: String, resId: Int = R.mipmap.common_hint_exclamation_mark) {
    XToast.danger(applicationContext, msg, resId)
}

fun Fragment.danger(msg: String, resId: Int = R.mipmap.common_hint_exclamation_mark) {
    // While the fragment is detached, the message is dropped without showing anything.
    if (activity != null) {
        XToast.danger(activity!!.applicationContext, msg, resId)
    }
}

fun Context.success(msg: String, resId: Int = R.mipmap.common_hint_icon_tick) {
    XToast.success(applicationContext, msg, resId)
}

fun Fragment.success(msg: String, resId: Int = R.mipmap.common_hint_icon_tick) {
    if (activity != null) {
        XToast.success(activity!!.applicationContext, msg, resId)
    }
}

/**
 * url is passed as is to Glide; holder shows while loading and error on failure, and both default
 * to the same image.
 */
fun ImageView.load(url: Any, holder: Int = R.mipmap.common_me_icon_addphotos, error: Int = R.mipmap.common_me_icon_addphotos) {
    GlideApp.with(context).load(url)
            .placeholder(holder)
            .error(error)
            .into(this)
}
