package com.uzmap.pkg.uzcore;

import android.app.Activity;

/**
 * Stand-in for the uzmap engine's web view, which no registry serves: it only holds the Activity
 * that shows the app's pages.
 */
public class UZWebView {

    private final Activity mActivity;

    public UZWebView(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
