/*
 * Shows the teacher's profile page: name, subject labels, avatar, points and a badge, all read
 * from UserManager.user, plus menu rows that open other screens or the dialer. initData wires the
 * click handlers and fills the views. Tapping the avatar opens PhotoDialog, which starts either
 * the camera or the Matisse picker. onActivityResult then receives the image under one of the two
 * request codes, shows it in the avatar and passes its path to UserManager.update. fileUri carries
 * the camera target file from the launch to the result.
 */
package com.zalnevia.teachers.ui.mine

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.PhotoDialog
import com.zalnevia.teachers.ui.setting.SettingActivity
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.teachers.utils.FileUtils
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.LandMenuLayout
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.matisse.MimeType
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.toast.XToast
import java.io.File

class MineFragment : BaseFragment() {

    /**
     * These lazy lookups call view!!, so they must first be read after the view exists; the first
     * lookup is kept for every later read.
     */
    private val civAvatar: CircleImageView by lazy { view!!.findViewById<CircleImageView>(R.id.civ_avatar) }
    private val tvIntegral: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_integral) }
    private val vMessageBadge: View by lazy { view!!.findViewById<View>(R.id.v_message_badge) }
    private val llTeacherSubject: LinearLayout by lazy { root!!.findViewById<LinearLayout>(R.id.ll_teacher_info) }
    /**
     * The Uri is handed to the camera as its output target, and the File is later loaded into the
     * avatar and uploaded. It is set just before the camera launch.
     */
    private var fileUri: Pair<Uri, File>? = null

    override fun getLayoutId(): Int = R.layout.fragment_mine
    override fun initData() {
        view!!.findViewById<LandMenuLayout>(R.id.lml_service_online).setOnClickListener {
            dialPhone("000-00000000")
        }
        view!!.findViewById<LandMenuLayout>(R.id.lml_feedback).setOnClickListener {
            startActivity(Intent(activity!!, FeedbackActivity::class.java))
        }
        view!!.findViewById<LandMenuLayout>(R.id.lml_about_feige).setOnClickListener {
            // The title and the URL (web_host plus a fixed path) travel as string extras under the
            // EXTRA_TITLE and EXTRA_URL keys.
            val pairs = arrayOf("EXTRA_TITLE" to "关于我们", "EXTRA_URL" to getString(R.string.web_host) + "app/#/about_us")
            val intent = Intent(activity!!, WebViewActivity::class.java)
            if (pairs.isNotEmpty()) {
                val bundle = Bundle()
                for (pair in pairs) {
                    bundle.putString(pair.first, pair.second)
                }
                intent.putExtras(bundle)
            }
            startActivity(intent)
        }
        view!!.findViewById<LandMenuLayout>(R.id.lml_mark).setOnClickListener {
        }
        view!!.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            startActivity(Intent(activity!!, SettingActivity::class.java))
        }
        view!!.findViewById<ConstraintLayout>(R.id.cl_integral_info).setOnClickListener {
            startActivity(Intent(activity!!, IntegralActivity::class.java))
        }

        root!!.findViewById<TextView>(R.id.tv_user_name).text = UserManager.user!!.name

        // Each subject adds one label in list order. After them at most one more label is added,
        // and director is checked before registrar.
        if (UserManager.user!!.teacher!!.subjects.isNotEmpty()){
            for (subject in UserManager.user!!.teacher!!.subjects){
                addSubject(subject.name)
            }
        }
        if (UserManager.user!!.teacher!!.director){
            addSubject("班主任")
        }else if (UserManager.user!!.teacher!!.registrar){
            addSubject("年段长")
        }


        civAvatar.setOnClickListener {
            val dialog = PhotoDialog.newInstance()
            dialog.isBottomDialog(true)
            dialog.setPositiveButton("") { di, which ->
                // 0: take a photo, otherwise pick one from the gallery
                if (which == 0) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The file is created before the launch so that onActivityResult can find the
                    // photo through fileUri.
                    fileUri = FileUtils.createImageFileUri(dialog.activity!!)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri!!.first)
                    // Grants read access on the content Uri to the app that handles the capture
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
                } else {
                    // Single-image picker that also offers in-picker capture through the given
                    // FileProvider authority. Its result arrives under REQUEST_CODE_CHOOSE.
                    Matisse.from(this@MineFragment)
                        .choose(MimeType.ofImage(), true)
                        .countable(true)
                        .maxSelectable(1)
                        .capture(true)
                        .captureStrategy(
                            CaptureStrategy(
                                true,
                                "com.zalnevia.teachers.fileprovider"
                            )
                        )
                        .gridExpectedSize(dialog.resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE)
                }
                // Dismisses the dialog after either branch has launched.
                di.dismiss()
            }
            dialog.show(fragmentManager, "")
        }
        // The same icon is used as placeholder and as error image, so a missing or failed portrait
        // still shows the camera icon.
        GlideApp.with(civAvatar.context).load(UserManager.user!!.portrait)
            .placeholder(R.mipmap.me_icon_camera02)
            .error(R.mipmap.me_icon_camera02).into(civAvatar)
        tvIntegral.text = UserManager.user!!.integral.toString()
        view!!.findViewById<TextView>(R.id.tv_user_name).text = UserManager.user!!.name
        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift when
        // the flag changes.
        if (SPHelper.getBoolean("has_new_version")){
            vMessageBadge.visibility = View.VISIBLE
        }else{
            vMessageBadge.visibility = View.INVISIBLE
        }


    }

    private fun addSubject(title:String){
        // Passing attachToRoot false applies the parent's layout params without adding the view,
        // and the explicit addView then appends it last.
        val subTv = LayoutInflater.from(activity).inflate(R.layout.item_teacher_subject,llTeacherSubject,false) as TextView
        subTv.text = title
        llTeacherSubject.addView(subTv)
    }

    private fun dialPhone(phone:String){
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> {
                // On success the local file is shown at once, then its absolute path goes to
                // UserManager.update.
                if (resultCode == Activity.RESULT_OK) {
                    GlideApp.with(civAvatar.context).load(fileUri!!.second)
                        .placeholder(R.mipmap.me_icon_camera02)
                        .error(R.mipmap.me_icon_camera02).into(civAvatar)
                    UserManager.update(fileUri!!.second.absolutePath) {
                        // The callback may run after the fragment is detached, so its value is
                        // shown as a toast only while an activity is attached.
                        if (activity != null)
                            XToast.danger(activity!!.applicationContext, it, R.mipmap.common_hint_exclamation_mark)
                    }

                } else fileUri = null
            }
            REQUEST_CODE_CHOOSE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first path is used, matching maxSelectable(1). An empty list leaves
                    // the avatar unchanged.
                    val result = Matisse.obtainPathResult(data!!)
                    if (result.isNotEmpty()) {
                        GlideApp.with(civAvatar.context).load(result[0])
                            .placeholder(R.mipmap.me_icon_camera02)
                            .error(R.mipmap.me_icon_camera02).into(civAvatar)
                        UserManager.update(result[0]) {
                            if (activity != null)
                                XToast.danger(activity!!.applicationContext, it, R.mipmap.common_hint_exclamation_mark)
                        }
                    }
                }
            }
            else -> {}
        }

    }

    companion object {
        /**
         * The two codes are distinct so that onActivityResult can tell a camera result from a
         * picker result.
         */
        const val REQUEST_CODE_TAKE_PHOTO = 10100
        const val REQUEST_CODE_CHOOSE = 10101
        fun newInstance(args: Bundle? = null): MineFragment {
            val fragment = MineFragment()
            // Arguments are set only when a bundle is given, so a null leaves the fragment's
            // arguments untouched.
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }
}
