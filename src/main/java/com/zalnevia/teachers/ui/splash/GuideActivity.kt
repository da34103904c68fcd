/*
 * Shows a four-page swipeable introduction, then hands off to LoginActivity. onInitView builds one
 * page view per feature and a matching row of indicator dots, then a page-change listener keeps
 * the dots and an enter button in step with the pager. The enter button is invisible until the
 * last page and fades in while swiping toward it. Opening the guide also stores in SPHelper that
 * it has been seen, along with the app's version name.
 */
package com.zalnevia.teachers.ui.splash

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity

class GuideActivity : BaseActivity() {

  private val vpGuide by lazy<ViewPager>{findViewById(R.id.vp_guide)}

  private val ivEnter by lazy<ImageView>{findViewById(R.id.iv_enter)}
  private val indicators by lazy<LinearLayout>{findViewById(R.id.ll_indicator)}

  override fun onPreCreate() {
    super.onPreCreate()
    setWithTitle(false)
    setShouldInitImmersionBar(false)
  }

  override fun getLayoutId(): Int = R.layout.activity_guide

  override fun onInitView() {
    super.onInitView()
    getImmersionBar()!!.statusBarDarkFont(false)
      .transparentStatusBar()
      .init()

    // Starts fully transparent; only the page-change listener below raises its opacity.
    ivEnter.alpha = 0f

    // Holds the position of the currently highlighted dot, starting at page 0, so onPageSelected
    // can reset that dot before highlighting the new one.
    var index=0
    val views = mutableListOf<View>()
    // Child i of indicators stands for page i, so the dot count and order must match the views
    // list; only the first dot starts highlighted.
    addIndicator(indicators,R.drawable.bg_solid_c1_2)
    addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)
    addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)
    addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)
    views.add(getGuideView(R.mipmap.common_landing_mobilephone_01,"首页","轻松管理学生, 关键信息一目了然"))
    views.add(getGuideView(R.mipmap.common_landing_mobilephone_02,"考勤","随时掌握每日考勤情况"))
    views.add(getGuideView(R.mipmap.common_landing_mobilephone_03,"作业","实时查看作业完成情况"))
    views.add(getGuideView(R.mipmap.common_landing_mobilephone_04,"成绩","自动统计班级成绩情况"))
    vpGuide.adapter = GuideAdapter(views)

    vpGuide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Swiping from page 2 toward page 3 moves positionOffset from 0 to 1, so halfway gives
        // alpha 0.5.
        if(position==2)
          ivEnter.alpha = positionOffset
      }

      override fun onPageSelected(position: Int) {
        // Sets the final opacity once a page settles, including jumps that never pass through the
        // page-2 fade.
        ivEnter.alpha = if (position==3) 1f else 0f
        indicators.getChildAt(index).setBackgroundResource(R.drawable.bg_solid_gray_h9_2)
        indicators.getChildAt(position).setBackgroundResource(R.drawable.bg_solid_c1_2)
        index=position
      }

    })

    ivEnter.setOnClickListener {
      startActivity(Intent(this, LoginActivity::class.java)) //跳转到登录页
      finish()
    }

    findViewById<TextView>(R.id.tv_pass).setOnClickListener {
      startActivity(Intent(this, LoginActivity::class.java))
      finish()
    }
  }


  override fun onInitData() {
    super.onInitData()
    // Marks the guide as seen and stores the installed version name.
    SPHelper.putBoolean("is_first_login",false)
    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
    SPHelper.putString("guide_version",versionName)
  }

  private fun getGuideView(id:Int, title:String, content:String):View{
    val guideView=LayoutInflater.from(this)
        .inflate(R.layout.guide_common, vpGuide, false)
    guideView.findViewById<ImageView>(R.id.iv_guide_cover).setImageResource(id)
    guideView.findViewById<TextView>(R.id.tv_guide_title).text=title
    guideView.findViewById<TextView>(R.id.tv_guide_desc).text=content
    return guideView
  }

  private fun addIndicator(parent: LinearLayout, bgId:Int){
    val indicator = LayoutInflater.from(this)
        .inflate(R.layout.item_indicator, parent, false)
    indicator.setBackgroundResource(bgId)
    parent.addView(indicator)
  }

}
