/*
 * Account settings screen: the layout comes from getLayoutId, and onInitView wires each menu row.
 * The rows open notification settings, confirm and open phone rebinding, show and clear the cache
 * size, check for updates, and log out. The update check sends the installed versionCode to the
 * upgrade endpoint. If a newer version exists, it shows a dialog that opens the download URL and
 * stores the "has_new_version" flag, which onInitView reads to show or hide the badge. Logout
 * clears the user and broadcasts MSG_LOGOUT over EventBus, then closes the screen.
 */
package com.zalnevia.teachers.ui.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.TextView

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.EncryptUtils
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.data.DirContext
import com.zalnevia.teachers.app.data.Disker
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.AlertDialog
import com.zalnevia.teachers.ui.dialog.NewVersionDialog
import com.zalnevia.widget.LandMenuLayout
import com.zalnevia.widget.toast.XToast

import org.greenrobot.eventbus.EventBus

import java.io.File

class SettingActivity : BaseActivity() {

    /**
     * Lazy, so the lookup runs only after the base class has set the content view.
     */
    private val tvNewVersion by lazy { findViewById<TextView>(R.id.tv_new_version) }

    override fun onInitView() {
        super.onInitView()

        title!!.run {
            setTitle("账号设置")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener {
                finish()
            }
        }

        findViewById<LandMenuLayout>(R.id.lml_notify_setting).setOnClickListener {
            startActivity(Intent(this, NotifySettingActivity::class.java))
        }

        findViewById<LandMenuLayout>(R.id.lml_bind_phone).setOnClickListener {
            val dialog = AlertDialog.newInstance()
            dialog.setAlertIcon(R.mipmap.me_icon_phone_big)
            dialog.setContent("是否更换绑定的手机号?")
            dialog.setPositiveButton("更换") { di, which ->
                di.dismiss()
                // The rebinding screen is started from the dialog fragment's own activity, which
                // is this screen.
                dialog.startActivity(Intent(dialog.activity!!, BindPhoneActivity::class.java))
            }
            dialog.setNegativeButton("取消") { dialog, which ->
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "")
        }

        // The subtitle is computed once when the view is built, so it only changes again when the
        // row is clicked.
        findViewById<LandMenuLayout>(R.id.lml_clear_cache).let { landMenuLayout ->
            var size: Long = Disker().size
            var unit = "K"
            // Integer division truncates at each step. For example, 1,500,000 gives 1464 K, which
            // exceeds 1000, so it becomes 1 M and shows as "1M".
            size /= 1024
            if (size > 1000) {
                unit = "M"
                size /= 1024
            }
            landMenuLayout.setSubTitle("$size$unit")

            landMenuLayout.setOnClickListener {
                Disker().clearCache()
                XToast.success(
                    this,
                    "清除成功",
                    R.mipmap.common_hint_icon_tick
                )

                // The subtitle is set to "0K" directly rather than re-reading the disk size.
                landMenuLayout.setSubTitle("0K")
            }
        }

        findViewById<LandMenuLayout>(R.id.lml_update).let { landMenuLayout ->
            landMenuLayout.setOnClickListener {
                update()
            }
        }

        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            val dialog = AlertDialog.newInstance()
            dialog.setAlertIcon(R.mipmap.hone_icon_exclamationmark)
            dialog.setContent("是否退出登录")
            dialog.setPositiveButton("退出") { dialog, which ->
                dialog.dismiss()
                logout()
            }
            dialog.setNegativeButton("取消") { dialog, which ->
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "alert")
        }

        // The flag is set only by update(), so the badge reflects the last check that found a new
        // version.
        if (SPHelper.getBoolean("has_new_version")) {
            tvNewVersion.visibility = View.VISIBLE
        } else {
            tvNewVersion.visibility = View.INVISIBLE
        }
    }

    override fun onInitData() {
        super.onInitData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    private fun update() {
        // The versionCode is sent as a string, and the server's isNewVersion decides the outcome.
        val info: PackageInfo = packageManager.getPackageInfo(packageName, 0)

        KromiseCall(
            RetrofitClient.getApi(TeachersApi::class.java)
                .upgrade(info.versionCode.toString())
        )
            .then {
                if (!it.isNewVersion) {
                    XToast.success(
                        applicationContext,
                        "已经是最新版本",
                        R.mipmap.common_hint_icon_tick
                    )
                } else {
                    // Building and showing the dialog is posted to the UI thread. The "up to date"
                    // toast above is not wrapped this way.
                    runOnUiThread {
                        val dialog = NewVersionDialog.newInstance()
                        // Clicking the button opens the download URL with ACTION_VIEW, leaving it
                        // to any app that handles the link, and then dismisses the dialog.
                        dialog.setPositiveButton("") { di, which ->
                            Intent().apply {
                                action = Intent.ACTION_VIEW
                                data = Uri.parse(it.url)

                            }.run {
                                dialog.startActivity(this)
                            }
                            dialog.dismiss()
                        }
                        // The dialog cannot be dismissed by back or outside taps, so the positive
                        // button is the way out.
                        dialog.setCancelable(false)
                        dialog.setContent(it.content)
                        dialog.isMandatory(it.isMandatory)
                        dialog.show(supportFragmentManager, "update")
                    }

                    // The flag is only ever set to true here. A later check that finds no new
                    // version does not clear it.
                    SPHelper.putBoolean("has_new_version", true)
                }
            }
            .catch_ { _, msg ->
                // A failed check says so and leaves the stored flag as it was.
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
    }

    /**
     * Returns the expected APK path only when the URL equals the stored "update_url". The file
     * name is the MD5 of the URL plus ".apk" in the download directory. The file's existence is
     * not checked, and null means the URL did not match.
     */
    private fun checkApkFile(url: String): File? {
        return if (url == SPHelper.getString(
                "update_url"
            )
        ) File(DirContext.instance.getDir("download"), EncryptUtils.encryptMD5ToString(url) + ".apk") else null
    }

    /**
     * The success and failure branches do the same thing, so the local user is cleared and
     * MSG_LOGOUT is posted even when the server call fails.
     */
    private fun logout() {
        UserManager.logout()
            .then {

                UserManager.setUser(null)

                // Message.obtain() takes a pooled Message, and only its what field carries the
                // logout signal.
                val message: Message = Message.obtain()
                message.what = MsgWhat.MSG_LOGOUT
                EventBus.getDefault().post(message)

                finish()
            }
            .catch_ { e, r ->
                UserManager.setUser(null)

                val message: Message = Message.obtain()
                message.what = MsgWhat.MSG_LOGOUT
                EventBus.getDefault().post(message)

                finish()
            }
    }
}
