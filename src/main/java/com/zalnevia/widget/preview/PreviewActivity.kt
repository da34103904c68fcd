/*
 * Shows a full-screen, swipeable preview of images. start() packs a list of image URLs and a
 * starting index into the intent, and onCreate passes the list to PreviewAdapter, which loads each
 * page with Glide. A local index, updated by the page-change listener, is shared with the download
 * button, which saves the current image into the public Pictures directory. A receiver for the
 * "DownloadFile" action shows a toast with the result, and it stays registered from onCreate until
 * onDestroy.
 */
package com.zalnevia.widget.preview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.network.DownloadManager
import com.zalnevia.widget.R

class PreviewActivity : AppCompatActivity() {

    private val btnDownload: TextView by lazy { findViewById<TextView>(R.id.btn_download) }
    private val btnBack: TextView by lazy { findViewById<TextView>(R.id.btn_back) }

    /**
     * Created lazily on first use in onCreate, and the loader callback loads each page's URL into
     * its ImageView through Glide tied to this activity.
     */
    private val mAdapter: PreviewAdapter by lazy { PreviewAdapter(this, object : PreviewAdapter.ImageLoader {
        override fun onLoadImage(imageView: ImageView, url: String) {
            GlideApp.with(this@PreviewActivity).load(url).into(imageView)
        }
    }) }

    private val mViewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Matisse_Dracula)
        super.onCreate(savedInstanceState)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        setContentView(R.layout.activity_preview)

        mViewPager.adapter = mAdapter

        val images = intent.getStringArrayListExtra(STATE_IMAGES)
        if (images != null) {
            mAdapter.setData(images)
        }
        mViewPager.setCurrentItem(intent.getIntExtra(STATE_CURRENT, 0), false)
        // The index is read back from the pager rather than from the extra, so it holds the page
        // that ViewPager actually selected.
        var current = mViewPager.currentItem

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The local current is captured by both this listener and the download click
                // handler, so a click always uses the page last selected.
                current = position
                setDownloadBtnState(images[position])
            }
        })

        btnDownload.setOnClickListener {
            val url = images[current]
            DownloadManager.download(this@PreviewActivity, url,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath)
        }

        btnBack.setOnClickListener { finish() }

        // getOrNull returns null instead of throwing when the list has no item at this index, and
        // null falls back to an empty string.
        val image = images.getOrNull(current) ?: ""
        // The listener was added after setCurrentItem, so no callback fired for the first page;
        // set its state here. With no image the button is hidden.
        setDownloadBtnState(image)

        val intentFilter = IntentFilter()
        intentFilter.addAction("DownloadFile")
        registerReceiver(downloadReceiver, intentFilter)

    }

    private fun setDownloadBtnState(image: String) {
        // Only values starting with "http" (which includes "https") show the button, so a local
        // path such as "/sdcard/a.jpg" hides it.
        if (image.startsWith("http")) {
            btnDownload.visibility = View.VISIBLE
        } else {
            btnDownload.visibility = View.GONE
        }
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast carrying a "path" extra is treated as success and its path appears in
            // the toast, while anything else, including a null intent, shows the failure message.
            if (intent != null && intent.hasExtra("path")) {
                val path = intent.getStringExtra("path")
                Toast.makeText(applicationContext, "图片已保存到:$path", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(applicationContext, "图片下载失败, 请重试!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with registerReceiver in onCreate, so each registration is released when the
        // activity is destroyed.
        unregisterReceiver(downloadReceiver)
    }

    companion object {

        private const val STATE_IMAGES = "EXTRA_IMAGES"
        private const val STATE_CURRENT = "EXTRA_CURRENT"

        /**
         * The list must be an ArrayList because putStringArrayListExtra requires one, and current
         * defaults to the first image.
         */
        fun start(context: Context, images: ArrayList<String>, current: Int = 0) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putStringArrayListExtra(STATE_IMAGES, images)
            intent.putExtra(STATE_CURRENT, current)
            context.startActivity(intent)
        }
    }

}
