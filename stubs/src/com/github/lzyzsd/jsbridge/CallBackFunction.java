// Stand-in of jsbridge's CallBackFunction (com.github.lzyzsd:jsbridge, not served here): receives a JavaScript
// handler's answer.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
