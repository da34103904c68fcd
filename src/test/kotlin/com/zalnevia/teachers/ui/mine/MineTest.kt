/*
 * Tests the 我的 tab and the screens it leads to against ServerRule's server with a teacher logged
 * in. Images are made on the JVM with ImageIO in the app's files directory and returned as if a
 * picker had chosen them. The avatar test follows one image from pick through compression and
 * upload to the stored URL. Started activities and services are read from the application's
 * shadow, and frame idles the main looper so layout runs before views are looked up.
 */
package com.zalnevia.teachers.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.service.DownloadService
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.app.data.DirContext
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.PhotoDialog
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.teachers.ui.setting.SettingActivity
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.widget.matisse.ui.MatisseActivity
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** My profile, the avatar, K金 records, feedback and saving a previewed image. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class MineTest {

    @get:Rule
    val server = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * Null-safe: null when no toast has been shown or its view has no content text.
     */
    private fun xtoast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text?.toString()

    /** Lets posted layout passes run. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Takes and removes the next activity started, so each call sees a new one.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * A blank RGB PNG of width by width / 2 pixels, e.g. 2160 by 1080, written into filesDir.
     */
    private fun image(name: String, width: Int) =
            File(app.filesDir, name).also { ImageIO.write(BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", it) }

    /** MainActivity after its sign-in answer, on the 我的 tab. */
    private fun mineTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // IntegralActivity, built with no MainActivity, shows 120; the sign-in on start adds 5.
        // Waiting for 125 means that answer is in before the tab switch.
        awaitMain { UserManager.user!!.integral == 125 }
        main.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(2)!!.select()
        frame()
        // main.fragments[2] is the fragment for tab 2, whose view exists once the frame has run.
        return main to main.fragments[2].view!!
    }

    @Test
    fun profileShowsTheTeacherAndItsRowsOpenTheirScreens() {
        val mine = mineTab().second
        assertEquals("王芳", mine.findViewById<TextView>(R.id.tv_user_name).text.toString())
        val chips = mine.findViewById<LinearLayout>(R.id.ll_teacher_info)
        assertEquals(listOf("语文", "数学", "班主任"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        assertEquals("125", mine.findViewById<TextView>(R.id.tv_integral).text.toString())
        assertEquals(View.INVISIBLE, mine.findViewById<View>(R.id.v_message_badge).visibility)

        // Each row's click must start its mapped activity. started() removes the intent, so the
        // rows don't see each other's starts.
        val rows = mapOf(R.id.lml_feedback to FeedbackActivity::class.java, R.id.iv_setting to SettingActivity::class.java,
                R.id.cl_integral_info to IntegralActivity::class.java, R.id.lml_about_feige to WebViewActivity::class.java)
        for ((id, screen) in rows) {
            mine.findViewById<View>(id).performClick()
            assertEquals(screen.name, started().component!!.className)
        }
        // The online-service row starts a dial intent rather than a screen.
        mine.findViewById<View>(R.id.lml_service_online).performClick()
        assertEquals(Intent.ACTION_DIAL, started().action)
    }

    @Test
    fun pickedAvatarIsCompressedUploadedAndItsUrlStoredOnTheUser() {
        val (main, mine) = mineTab()
        val old = UserManager.user!!.portrait
        mine.findViewById<View>(R.id.civ_avatar).performClick()
        frame()
        // The album choice in PhotoDialog starts the picker for a result.
        main.supportFragmentManager.fragments.filterIsInstance<PhotoDialog>().single().dialog.findViewById<View>(R.id.ll_album).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, pick.intent.component!!.className)

        val wide = image("wide.png", 2160)
        // Returning the 2160-pixel image as the pick starts compression and upload. The wait ends
        // when the user's portrait URL changes.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, arrayListOf(wide.path)))
        awaitMain { UserManager.user!!.portrait != old }
        val url = UserManager.user!!.portrait
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/files/"))
        assertEquals(url, SPHelper.getModel("login_user", User::class.java)!!.portrait)
        // The compressed file is the only one in the camera directory. It is 1080 wide, half the
        // source, and the server returns its exact bytes.
        val sent = DirContext.instance.getDir(DirContext.CAMERA_DIR).listFiles()!!.single()
        assertEquals(1080, BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(sent.path, this) }.outWidth)
        assertArrayEquals(sent.readBytes(), URL(url).readBytes())
    }

    @Test
    fun integralRecordsPageAndTheMenuOpensTheRules() {
        val a = Robolectric.buildActivity(IntegralActivity::class.java).setup().get()
        assertEquals("120", a.findViewById<TextView>(R.id.tv_integral).text.toString())
        val swipe = a.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_view)
        val list = swipe.recyclerView
        awaitMain { list.adapter!!.itemCount == 6 } // the seed's 5 records and the loading footer
        // Scrolling to position 5, the footer, asks for page two.
        list.scrollToPosition(5)
        awaitMain { frame(); swipe.loadSate == SwipeRecyclerView.ON_EMPTY } // the next page is empty: the list ends
        // row scrolls to i and runs a frame before reading the holder, since rows that are not
        // laid out have none.
        val row = { i: Int -> list.scrollToPosition(i); frame(); list.findViewHolderForAdapterPosition(i)!!.itemView }
        assertEquals("+10", row(0).findViewById<TextView>(R.id.tv_integral_amount).text.toString())
        // A spent record shows -20 with its amount view disabled.
        val spent = row(2).findViewById<TextView>(R.id.tv_integral_amount)
        assertEquals("-20", spent.text.toString())
        assertFalse(spent.isEnabled)
        assertEquals("每日签到", row(2).findViewById<TextView>(R.id.tv_integral_operation).text.toString())

        // The menu opens the rules page at the web_host resource plus a fixed path, titled 积分说明.
        a.findViewById<View>(R.id.tv_title_menu).performClick()
        val rules = started()
        assertEquals(a.getString(R.string.web_host) + "xtia/#/integral_rule", rules.getStringExtra(WebViewActivity.EXTRA_URL))
        assertEquals("积分说明", rules.getStringExtra(WebViewActivity.EXTRA_TITLE))
    }

    @Test
    fun feedbackNeedsTextOrAnImageTakesImagesAndCloses() {
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val submit = a.findViewById<View>(R.id.tv_title_menu)
        // Submitting with no text and no image is refused by toast.
        submit.performClick()
        assertEquals("反馈内容不能为空", xtoast())

        val images = a.findViewById<RecyclerView>(R.id.rv_images)
        // cell runs a frame first, because adding or deleting images rebinds the grid.
        val cell = { i: Int, id: Int -> frame(); images.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id) }
        // Cell 0 starts the picker for a result. Two images come back, so the count reads 2/4.
        cell(0, R.id.iv_image).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        val paths = arrayListOf(image("a.png", 100).path, image("b.png", 100).path)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths))
        val count = a.findViewById<TextView>(R.id.tv_left_photo)
        assertEquals("2/4", count.text.toString())
        // Clicking the image in cell 1 opens PreviewActivity with both picked paths.
        cell(1, R.id.iv_image).performClick()
        val preview = started()
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(paths, preview.getStringArrayListExtra("EXTRA_IMAGES"))
        // Deleting one image brings the count to 1/4.
        cell(0, R.id.iv_delete).performClick()
        assertEquals("1/4", count.text.toString())

        // With text entered, submit goes through, finishing the activity with the submitted toast.
        a.findViewById<EditText>(R.id.et_feedback_content).setText("作业提醒太晚了")
        submit.performClick()
        awaitMain { a.isFinishing }
        assertEquals("您的意见反馈已提交", xtoast())
    }

    @Test
    fun previewSavesTheShownImageInPictures() {
        val url = UserManager.user!!.portrait
        // PreviewActivity.start is called from a bare host activity; the intent it starts is read
        // back through started().
        PreviewActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), arrayListOf(url))
        val a = Robolectric.buildActivity(PreviewActivity::class.java, started()).setup().get()
        a.findViewById<View>(R.id.btn_download).performClick()
        // The download button starts DownloadService. The test runs that intent service itself
        // with startCommand, because Robolectric does not run started services.
        val download = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(DownloadService::class.java, download).create().startCommand(0, 1)
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is a fixed prefix followed by the saved path. Stripping the prefix leaves
        // a file that must sit in the public Pictures directory and be non-empty.
        val saved = File(ShadowToast.getTextOfLatestToast().removePrefix("图片已保存到:"))
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.parentFile)
        assertTrue(saved.length() > 0)
    }
}
