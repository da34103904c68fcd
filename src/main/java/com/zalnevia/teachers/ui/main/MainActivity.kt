/*
 * Hosts the app's three main screens behind a bottom tab bar and runs checks when the screen
 * starts. onInitView builds three custom tab views and swaps the matching fragment into the
 * content frame whenever a tab is selected. onInitData calls UserManager.sign; on success it adds
 * five points to the cached user and then checks notification permission and preferences. It also
 * asks the server, on a background thread, whether a newer version exists, stores the answer under
 * "has_new_version" and shows an update dialog when needed. setMsgCount is public so other code
 * can set the unread badge on a tab.
 */
package com.zalnevia.teachers.ui.main

import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BackgroundThread
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.NewVersionDialog
import com.zalnevia.teachers.ui.dialog.NotificationSettingDialog
import com.zalnevia.teachers.ui.dialog.SignDialog
import com.zalnevia.teachers.ui.home.HomeFragment
import com.zalnevia.teachers.ui.mine.MineFragment
import com.zalnevia.teachers.ui.notify.NotifyFragment
import com.zalnevia.teachers.ui.setting.NotifySettingActivity
import com.zalnevia.widget.toast.XToast

import java.lang.reflect.InvocationTargetException

class MainActivity : BaseActivity() {

    /**
     * The order must match the order in which tabs are added, because the selected tab's position
     * indexes straight into this array. Each fragment is created once and reused on every switch.
     */
    val fragments = arrayOf<BaseFragment>(HomeFragment.newInstance(), NotifyFragment.newInstance(), MineFragment.newInstance())

    private val tabBottom: TabLayout by lazy { findViewById<TabLayout>(R.id.tab_bottom) }

    override fun onPreCreate() {
        super.onPreCreate()
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun onInitView() {
        super.onInitView()
        val tabHome = tabBottom.newTab()
        tabHome.customView = createTab(R.drawable.tab_icon_home, "首页")
        val tabNotify = tabBottom.newTab()
        tabNotify.customView = createTab(R.drawable.tab_icon_notify, "通知")
        // Only the home tab's view is left in its default state, so the other two start out
        // looking inactive.
        tabNotify.customView!!.isSelected = false
        val tabMine = tabBottom.newTab()
        tabMine.customView = createTab(R.drawable.tab_icon_mine, "我的")
        tabMine.customView!!.isSelected = false
        tabBottom.addTab(tabHome)
        tabBottom.addTab(tabNotify)
        tabBottom.addTab(tabMine)

        // The listener is registered after the tabs are added, so selecting the first tab while
        // adding it triggers no replace. That is why fragments[0] is added by hand below.
        tabBottom.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // replace removes whatever fragment is in fl_content, so only one tab's fragment
                // is attached at a time.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, fragments[tab!!.position])
                    .commit()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        supportFragmentManager.beginTransaction()
            .add(R.id.fl_content, fragments[0])
            .commit()
    }

    private fun createTab(resId: Int, text: String): View {
        // The badge starts hidden and stays that way until setMsgCount shows it.
        val v = LayoutInflater.from(this).inflate(R.layout.item_tab, null)
        v.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(resId)
        v.findViewById<TextView>(R.id.tv_tab_text).text = text
        v.findViewById<TextView>(R.id.tv_msg_count).visibility = View.GONE
        return v
    }

    override fun onInitData() {
        super.onInitData()
        // checkNotification runs only after a successful sign. Failures with code 9001 are
        // silently ignored, and any other code shows its message as a toast.
        UserManager.sign().then {
            SignDialog.newInstance().show(supportFragmentManager, "")
            val user = UserManager.user
            // Only the local copy changes, for example 120 becomes 125. It assumes a user is
            // already loaded, because of the non-null assertion.
            user!!.integral = user.integral + 5
            UserManager.updateLocal()
            checkNotification()
        }.catch { code, msg ->
            if (code != 9001) {
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
        }

        // Reading the package info and starting the request happen off the main thread. The
        // version code is sent as a string, for example 42 becomes "42".
        BackgroundThread.post {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val call = RetrofitClient.getApi(TeachersApi::class.java).upgrade(packageInfo.versionCode.toString())
            KromiseCall(call)
                .then { version ->
                    if (!version!!.isNewVersion) {
                        SPHelper.putBoolean("has_new_version", false)
                        return@then
                    }

                    // The update dialog is skipped if this URL matches the stored "update_url".
                    // Because this returns early, "has_new_version" keeps whatever value it held
                    // before.
                    if (version.url == SPHelper.getString("update_url")) {
                        return@then
                    }

                    // Dialogs and fragment transactions must run on the main thread, so the dialog
                    // is posted there.
                    runOnUiThread {
                        val dialog = NewVersionDialog.newInstance()
                        dialog.setPositiveButton("", DialogInterface.OnClickListener { _, _ ->
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(version.url)
                            // Started through the dialog's fragment, the intent opens the download
                            // URL in whatever app handles ACTION_VIEW for it.
                            dialog.startActivity(intent)
                            dialog.dismiss()
                        })
                        dialog.setContent(version.content)
                        dialog.isMandatory(version.isMandatory)
                        dialog.show(supportFragmentManager, "update")
                    }
                    // This is written right after the dialog is posted, not after the user
                    // responds to it.
                    SPHelper.putBoolean("has_new_version", true)
                }.catch { _, _ ->
                    SPHelper.putBoolean("has_new_version", false)
                }

        }
    }

    /**
     * The two checks are independent, so both dialogs can appear together under the same "notify"
     * tag. The first handles the system permission and leads to the settings screen. The second
     * handles the user's stored flags and leads to NotifySettingActivity.
     */
    private fun checkNotification() {
        if (!isNotificationEnable()) {
            val dialog = NotificationSettingDialog.newInstance()
            dialog.setPositiveButton("", DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                goToSet()
            })
            dialog.show(supportFragmentManager, "notify")
        }

        val set = UserManager.user!!.set
        if (!set.isMessageNotify || !set.isTaskNotify) {
            val dialog = NotificationSettingDialog.newInstance()
            dialog.setPositiveButton("", DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                dialog.startActivity(Intent(dialog.activity!!, NotifySettingActivity::class.java))
            })
            dialog.show(supportFragmentManager, "notify")
        }
    }

    fun setMsgCount(index: Int, count: Int) {
        val tab = tabBottom.getTabAt(index)
        if (tab != null) {
            val tv = tab.customView!!.findViewById<TextView>(R.id.tv_msg_count)
            // Worked values: a count of 0 or less hides the badge, 5 shows "5", and 150 shows
            // "···". An index with no tab makes the method do nothing.
            if (1 <= count && 99 >= count) {
                tv.visibility = View.VISIBLE
                tv.text = count.toString()
            } else if (99 < count) {
                tv.visibility = View.VISIBLE
                tv.text = "···"
            } else {
                tv.visibility = View.GONE
            }
        }
    }

    /**
     * Reflection is used to call checkOpNoThrow with the OP_POST_NOTIFICATION constant. Any
     * reflection failure falls through to false, which makes checkNotification show the permission
     * dialog.
     */
    private fun isNotificationEnable(): Boolean {
        val mAppOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = applicationInfo
        val pkg = applicationContext.packageName
        val uid = appInfo.uid

        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")

            // The field is static, so the argument passed to get is ignored.
            val value = opPostNotificationValue.get(Int::class.java) as Int
            return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return false
    }

    private fun goToSet() {
        val intent = Intent()

        // There are three intent shapes: Android O and later use the standard package extra, API
        // 21 to 25 use the app_package and app_uid extras, and older versions open the general app
        // details screen for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
        }

        // The settings screen is launched in a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
}
