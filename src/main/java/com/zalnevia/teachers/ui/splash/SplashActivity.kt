/*
 * Launch screen that requires four runtime permissions, then waits three seconds and picks the
 * next screen. PermissionHelper drives the check: success starts the countdown, while denial or
 * never-ask-again shows a dialog that either opens the app settings or closes the splash. The
 * shouldRecheck flag links that dialog to onResume, so permissions are checked again when the user
 * returns from settings. When the countdown ends, next() chooses the guide, login or main screen
 * from the login state, a stored guide version and a token check.
 */
package com.zalnevia.teachers.ui.splash

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.PermissionHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.AlertDialog
import com.zalnevia.teachers.ui.main.MainActivity

class SplashActivity : BaseActivity() {

    private lateinit var permission: PermissionHelper

    /**
     * Set only by the dialog's grant button and cleared in onResume once the check has run again.
     */
    private var shouldRecheck = false

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Runs for three seconds in one-second ticks; the ticks do nothing, and only onFinish moves
     * on.
     */
    private val counter = object : CountDownTimer(3000, 1000) {
        override fun onFinish() {
            next()
        }
        override fun onTick(millisUntilFinished: Long) {

        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        setShouldInitImmersionBar(false)
        setWithTitle(false)
    }

    override fun onInitView() {
        super.onInitView()
        immersionBar!!
                .statusBarColor(R.color.white, R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init()
    }

    override fun onInitData() {
        super.onInitData()
        permission = PermissionHelper.with(this)
                .check(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CALL_PHONE
                )
                .onSuccess {
                    counter.start()
                }
                .onDenied {
                    showDialog()
                }
                .onNeverAskAgain {
                    showDialog()
                }
        // The lateinit field is assigned before the check runs, because onResume,
        // onRequestPermissionsResult and onDestroy all read it.
        permission.run()
    }

    private fun isGuideCurrentVersion(): Boolean {
        val lastGuideVersion = SPHelper.getString("guide_version")
        // An empty stored value means no guide version was recorded, so the guide is shown.
        if (lastGuideVersion == "") {
            return false
        }
        val currentVersionName = packageManager.getPackageInfo(packageName, 0).versionName
        // The guide counts as seen only for the exact stored version name; a stored "1.2" against
        // a current "1.3" returns false, so the guide is shown again after an update.
        return currentVersionName == lastGuideVersion
    }

    private fun next() {
        if (!UserManager.isLogin()) {
            if (!isGuideCurrentVersion()) {
                startActivity(Intent(this, GuideActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            finish()
        } else {
            // A logged-in user's token is checked: success opens the main screen, any failure
            // falls back to login, and finally_ closes the splash in either case.
            UserManager.checkToken().then {
                startActivity(Intent(this, MainActivity::class.java))
            }.catch_ { _, _ ->
                startActivity(Intent(this, LoginActivity::class.java))
            }.finally_ {
                finish()
            }
        }
    }

    private fun showDialog() {
        val dialog = AlertDialog.newInstance()
        dialog.setAlertIcon(R.mipmap.hone_icon_exclamationmark)
        dialog.setContent("存储、录音、位置、电话权限是软件提供优质服务的基础权限, 不会涉及访问个人隐私及信息安全, 为保证使用体验, 请允许访问")
        dialog.setPositiveButton("授权", DialogInterface.OnClickListener { d, _ ->
            permission.startApplicationSettingsActivity()
            d.dismiss()
            // onResume acts on this flag when the user comes back from the settings screen.
            shouldRecheck = true
        })
        dialog.setNegativeButton("取消", DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            finish()
        })
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager, "alert")
    }

    override fun onResume() {
        super.onResume()
        // Re-check permissions after returning from the application settings screen
        if (shouldRecheck) {
            permission.run()
            shouldRecheck = false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Passes the system's results to PermissionHelper so it can fire the success, denied or
        // never-ask-again callback.
        permission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the countdown must not open the next screen.
        counter.cancel()
        permission.unsubscribe()
    }
}
