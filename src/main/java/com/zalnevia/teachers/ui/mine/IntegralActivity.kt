/*
 * Shows the signed-in user's integral balance above a pull-to-refresh list of integral records,
 * with a title menu that opens a rules web page. onPreCreate turns off the base title and
 * immersion-bar setup, and onInitView then configures its own TitleLayout, status bar, divider and
 * balance text. onInitData wires an IntegralManager, the swipe layout and the adapter into a
 * ListPresenter and starts loading at once.
 */
package com.zalnevia.teachers.ui.mine

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.Integral
import com.zalnevia.teachers.network.manager.IntegralManager
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

class IntegralActivity : BaseActivity() {
    private val swipeRecycler by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler_view) }
    private val tvIntegral by lazy { findViewById<TextView>(R.id.tv_integral) }
    /**
     * Each row gets an IntegralViewHolder built from item_integral_record, inflated without
     * attaching so the RecyclerView can attach it itself.
     */
    private val adapter by lazy { DefaultRecyclerAdapter<Integral> { inflater, parent, _ ->  IntegralViewHolder(inflater.inflate(R.layout.item_integral_record,parent,false)) } }

    override fun getLayoutId() = R.layout.activity_integral

    override fun onPreCreate() {
        super.onPreCreate()
        // The base title is off because the layout supplies its own TitleLayout, configured in
        // onInitView.
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<TitleLayout>(R.id.tl_title).apply {
            setTitle("我的K金")
            setBackgroundColor(ContextCompat.getColor(this@IntegralActivity,R.color.transparent))
            setImageResId(R.mipmap.common_nav_icon_back)
            setMenuResId(R.mipmap.me_icon_integral_query)
            setOnMenuClickListener {
                Intent(this@IntegralActivity,WebViewActivity::class.java).apply {
                    // The URL is the web_host string resource plus a fixed path, and each pair
                    // goes into the Bundle as a string extra under its key.
                    val extras = arrayOf("EXTRA_URL" to getString(R.string.web_host) + "xtia/#/integral_rule","EXTRA_TITLE" to "积分说明")
                    if (extras.isNotEmpty()) {
                        val bundle = Bundle()
                        extras.forEach { pair -> bundle.putString(pair.first, pair.second) }
                        putExtras(bundle)
                    }
                    startActivity(this)
                }
            }
            setOnBackClickListener { finish() }
        }
        // Light status-bar text over a transparent bar, and the !! throws if immersionBar is null
        // at this point.
        immersionBar!!.statusBarDarkFont(false).transparentStatusBar().init()
        swipeRecycler.recyclerView.apply {
            addItemDecoration(Divider(this@IntegralActivity,16,0,16,0))
        }
        // Read once from the cached user, so the balance is not updated when the list refreshes,
        // and the !! throws if no user is set.
        tvIntegral.text = UserManager.user!!.integral.toString()
    }

    override fun onInitData() {
        super.onInitData()
        // The !! throws if build() returns null, and refresh() requests the first data right after
        // building.
        ListPresenter.Builder<Integral>(this)
                .manager(IntegralManager { })
                .layout(swipeRecycler)
                .adapter(adapter)
                .build()!!
                .refresh()
    }
}
