// Stand-in of Umeng analytics' MobclickAgent (com.umeng.umsdk:analytics), whose classes fail the JVM's verifier
// under Robolectric: the two calls BaseActivity makes, doing nothing (no statistics are sent).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
