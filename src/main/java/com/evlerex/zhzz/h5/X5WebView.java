/*
 * A WebView subclass from the Tencent X5 SDK. Once addBridgeInterface is called, page JavaScript
 * can call methods on a supplied Java object by name. The bridge enables JavaScript and DOM
 * storage, allows mixed content on Lollipop and later, and exposes a MyJavaScriptMethod wrapper
 * under the name jsInterface.
 */
package com.evlerex.zhzz.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class X5WebView extends WebView {
    private static final String TAG = X5WebView.class.getSimpleName();
    private static final String JS_INTERFACE = "jsInterface";

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5WebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void addBridgeInterface(Object bridge) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        addJavascriptInterface(new MyJavaScriptMethod(bridge), JS_INTERFACE);

    }

    public class MyJavaScriptMethod {
        private Object mTarget;

        public MyJavaScriptMethod(Object target) {
            this.mTarget = target;
        }

        @JavascriptInterface
        public void invokeMethod(String methodName, String arg) {
            try {
                // Finds only methods declared directly on the target's class that take exactly one
                // String, so inherited methods and other signatures are not reached. For example,
                // jsInterface.invokeMethod("share", "x") calls target.share("x"). Lookup or call
                // failures are only logged.
                Method method = mTarget.getClass().getDeclaredMethod(methodName, String.class);
                method.invoke(mTarget, arg);
            } catch (NoSuchMethodException | InvocationTargetException |
                    IllegalAccessException e) {
                Log.e(TAG, "invokeMethod failed: " + e);
            }
        }
    }
}
