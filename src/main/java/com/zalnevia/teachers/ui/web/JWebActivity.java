/*
 * Shows a web page in a WebView under a title bar, with the page title and URL taken from the
 * EXTRA_TITLE and EXTRA_URL intent extras. onCreate builds the screen, sets up the close button
 * and the WebView settings, then loads the URL. onDestroy tears the WebView down before the
 * activity finishes.
 */
package com.zalnevia.teachers.ui.web;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalnevia.teachers.R;
import com.zalnevia.widget.TitleLayout;
import com.zalnevia.widget.bar.ImmersionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Description: web url 访问
 */
public class JWebActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_URL = "EXTRA_URL";
    private TitleLayout title;
    private WebView webContent;
    private String webTitle;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_container);
        FrameLayout fl = findViewById(R.id.fl_container);
        // Inflating into fl attaches the web layout inside the shared title layout, so it must
        // happen before web_container is looked up below.
        LayoutInflater.from(this).inflate(R.layout.activity_web, fl);
        ImmersionBar.Companion.with(this)
                .statusBarColor(R.color.colorPrimary, R.color.colorPrimary, 0.0f)
                .fitsSystemWindows(true)
                .init();
        title = findViewById(R.id.tl_title);
        webTitle = getIntent().getStringExtra(EXTRA_TITLE);
        title.setTitle(webTitle);
        title.setImageResId(R.mipmap.common_nav_icon_close);
        // The close icon finishes the activity; the Kotlin callback type needs a Unit return,
        // given here as null.
        title.setOnBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                finish();
                return null;
            }
        });
        webContent = findViewById(R.id.web_container);
        url = getIntent().getStringExtra(EXTRA_URL);
        WebSettings webSettings = webContent.getSettings();
        webSettings.setJavaScriptEnabled(true); //开启JavaScript支持
        webSettings.setDefaultTextEncodingName("utf-8");
        webContent.setWebChromeClient(new WebChromeClient());
        webContent.loadUrl(url);
        //手机端调试 chrome://inspect/
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    }

    @Override
    public void onDestroy() {
        if (webContent != null) {
            // An empty page is loaded first to stop the current one, then the view is detached
            // from its parent before destroy(), the order WebView needs.
            webContent.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webContent.clearHistory();
            ((ViewGroup) webContent.getParent()).removeView(webContent);
            webContent.destroy();
        }
        super.onDestroy();
    }
}
