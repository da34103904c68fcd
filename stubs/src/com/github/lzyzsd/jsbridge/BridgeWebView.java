// Stand-in of jsbridge's BridgeWebView (com.github.lzyzsd:jsbridge, not served here): a WebView whose pages
// register handlers with WebViewJavascriptBridge.registerHandler(name, function (data, responseCallback) {...});
// callHandler runs the named handler and hands its answer to the callback on the main thread.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries calls only from Java to page handlers. Unlike jsbridge, it has no Java-side
 * registerHandler or send, and the page's init ignores its handler. A callHandler made before the
 * page finishes loading finds no bridge and is lost, where the library queues it.
 */
public class BridgeWebView extends WebView {

    private static final String BRIDGE_JS = "if (!window.WebViewJavascriptBridge) {"
            + "window.WebViewJavascriptBridge = {handlers: {},"
            + " init: function () {},"
            + " registerHandler: function (name, handler) { this.handlers[name] = handler; },"
            + " _call: function (name, data, id) { var h = this.handlers[name];"
            + "  if (h) h(data, function (answer) { NativeBridge.answer(id, answer == null ? null : String(answer)); }); }};"
            + "var e = document.createEvent('Events'); e.initEvent('WebViewJavascriptBridgeReady');"
            + " e.bridge = WebViewJavascriptBridge; document.dispatchEvent(e); }";

    private final Map<Integer, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "NativeBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        int id = ++nextId;
        if (callBack != null) {
            callbacks.put(id, callBack);
        }
        evaluateJavascript("WebViewJavascriptBridge._call(" + quote(handlerName) + "," + quote(data) + "," + id + ")", null);
    }

    @JavascriptInterface
    public void answer(final int id, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallBackFunction callBack = callbacks.remove(id);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            }
        });
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }
}
