/*
 * Gives each screen a shared setup. onCreate calls onPreCreate before super.onCreate and before
 * the withTitle and shouldInitImmersionBar flags are read, so subclasses set those flags there. It
 * then registers on the default EventBus and builds the content view, either inside a title
 * container or on its own. Next it prepares ImmersionBar and finally calls onInitView and then
 * onInitData. onDestroy releases the bar and unregisters, and a MSG_LOGOUT message finishes every
 * activity still registered.
 */
package com.zalnevia.teachers.app

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.umeng.analytics.MobclickAgent
import com.zalnevia.core.utils.isNull
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.teachers.ui.splash.LoginActivity
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.bar.ImmersionBar
import com.zalnevia.widget.dialog.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Read only once in onCreate, so changes after onPreCreate do not alter the status bar setup.
     */
    @JvmField var shouldInitImmersionBar: Boolean = true

    /**
     * When false, the subclass layout becomes the whole content and title stays null.
     */
    @JvmField var withTitle: Boolean = true

    @JvmField var immersionBar: ImmersionBar? = null

    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitleLayout")
    var title: TitleLayout? = null

    /**
     * Takes effect only when called from onPreCreate, because onCreate reads the flag only once.
     */
    fun setWithTitle(withTitle: Boolean) {
        this.withTitle = withTitle
    }

    fun setShouldInitImmersionBar(shouldInitImmersionBar: Boolean) {
        this.shouldInitImmersionBar = shouldInitImmersionBar
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    fun getImmersionBar() = immersionBar

    /**
     * The dialog is built on first access, so screens that never show loading never create it.
     */
    val loading: LoadingDialog by lazy {
        LoadingDialog.Builder(this).create()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)

        // EventBus throws if the same subscriber registers twice, so this check guards any
        // repeated onCreate on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (withTitle) {
            setContentView(R.layout.layout_title_container)
            val layout = findViewById<FrameLayout>(R.id.fl_container)
            // Passing the container as root attaches the subclass layout under fl_container, below
            // the title bar from the shared layout.
            LayoutInflater.from(this).inflate(getLayoutId(), layout)
            title = findViewById<TitleLayout>(R.id.tl_title)
        } else {
            setContentView(getLayoutId())
        }

        // The bar is created even when the flag is false, so subclasses can configure it
        // themselves through getImmersionBar.
        immersionBar = ImmersionBar.with(this)
        if (shouldInitImmersionBar) {
            immersionBar!!
                    .statusBarColor(R.color.colorPrimary, R.color.colorPrimary)
                    .fitsSystemWindows(true)
                    .init()
        }


        // Both hooks run after the content view is set, so findViewById works inside them.
        onInitView()
        onInitData()
    }

    override fun onResume() {
        super.onResume()
        // Umeng session tracking needs each onResume to be paired with the onPause below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isNull(immersionBar)) {
            immersionBar!!.destroy()
            immersionBar = null
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun onPreCreate() {}

    open fun onInitView() {}

    open fun onInitData() {}

    /**
     * MAIN mode delivers the message on the main thread, so finish and startActivity run there
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTokenFailed(msg: Message) {
        // Only MSG_LOGOUT is handled. Every subscribed activity finishes, but only
        // MainActivity starts LoginActivity, so one login screen opens.
        if (msg.what == MsgWhat.MSG_LOGOUT) {
            if (this is MainActivity) {
                this.startActivity(Intent(this, LoginActivity::class.java))
            }
            finish()
        }
    }
}
