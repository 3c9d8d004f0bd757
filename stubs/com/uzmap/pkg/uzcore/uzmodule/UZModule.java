package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the uzmap engine's module base class, which no registry serves: the engine calls a
 * module's jsmethod_&lt;name&gt;(UZModuleContext); a module reaches the Activity that shows the
 * page, starts activities for a result, and puts its own views over the page.
 */
public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Activity getContext() {
        return mWebView.getActivity();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getContext().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }

    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params) {
        ((ViewGroup) getContext().findViewById(android.R.id.content)).addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        ((ViewGroup) getContext().findViewById(android.R.id.content)).removeView(view);
    }
}
