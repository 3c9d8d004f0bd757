/*
 * jsmethod_open inflates the browser layout and builds an ImageBrowserAdapter from the imagePaths
 * and messages arrays. It attaches the adapter to the pager and inserts the layout over the whole
 * window. Page changes call showMessage, which reads the messages back from the adapter, so the
 * adapter must exist before the first showMessage. The back image removes whatever layout
 * mMainLayout refers to at click time. The static callback sends an event object with eventType
 * and index back to the page without ending its callback.
 */
package com.dorrobex.photoBrowser_toutiao;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a pager of zoomable images over the page, with the current page's message under it.
 */
public class PhotoBrowser extends UZModule {

    private View mMainLayout;

    private ImageBrowserAdapter mAdapter;

    private TextView mMessageText;

    public PhotoBrowser(UZWebView webview) {
        super(webview);
    }

    public void jsmethod_open(final UZModuleContext moduleContext) {
        // All three fields are reassigned on each open call.
        mMainLayout = View.inflate(getContext(), UZResourcesIDFinder.getResLayoutID("toutiao_photobrowser_main_layout"), null);
        mMessageText = (TextView) mMainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageText"));

        // showSave defaults to false and zoomEnable to true when the page leaves them out.
        mAdapter = new ImageBrowserAdapter(getContext(), moduleContext, toList(moduleContext.optJSONArray("imagePaths")),
                new ImageLoader(getContext()), moduleContext.optBoolean("showSave", false));
        mAdapter.setZoomEnable(moduleContext.optBoolean("zoomEnable", true));
        mAdapter.setMainLayout(mMainLayout);
        mAdapter.setMessages(toList(moduleContext.optJSONArray("messages")));

        ViewPager pager = (ViewPager) mMainLayout.findViewById(UZResourcesIDFinder.getResIdID("browserPager"));
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showMessage(position);
            }
        });
        // Setting the adapter does not fire onPageSelected for the first page, so its message is
        // set here.
        showMessage(0);

        mMainLayout.findViewById(UZResourcesIDFinder.getResIdID("backImg")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeViewFromCurWindow(mMainLayout);
            }
        });
        insertViewToCurWindow(mMainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showMessage(int index) {
        ArrayList<String> messages = mAdapter.getMessages();
        // Pages without a message get empty text. For example, with 3 images and 1 message, pages
        // 1 and 2 are blank.
        mMessageText.setText(index < messages.size() ? messages.get(index) : "");
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        // A missing array gives an empty list rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Passing false keeps the page's callback open, so many events can reach it over time.
     */
    public static void callback(UZModuleContext uzContext, String eventType, int index) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }
}
