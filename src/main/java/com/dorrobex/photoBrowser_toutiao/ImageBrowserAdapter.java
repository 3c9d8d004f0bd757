/*
 * Supplies a ViewPager with one zoomable photo page for each entry in a list of image paths or
 * URLs. Each page is loaded through a shared ImageLoader, which reports success or failure back to
 * the module context along with the page's index. Tapping a photo fades the host layout's header,
 * footer and message views in or out. A long press can offer to copy the image into the camera
 * folder. Taps do nothing until setMainLayout is called, and getCount, getImage and getDatas all
 * read the same list passed to the constructor.
 */
package com.dorrobex.photoBrowser_toutiao;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.dorrobex.photoBrowser_toutiao.FileUtil.FileUtils;
import com.dorrobex.photoBrowser_toutiao.widget.ActionSheetDialog;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBrowserAdapter extends PagerAdapter {

    /**
     * Paths or http URLs, one per page; the list size is the page count and each index is a page
     * position.
     */
    private ArrayList<String> mImagePaths;

    /**
     * Applied to each PhotoView as it is created, so a change reaches only pages instantiated
     * afterwards.
     */
    private boolean zoomEnable = true;

    /**
     * The last container passed to instantiateItem, exposed through getViewContainer; null until
     * the first page is built.
     */
    private ViewGroup mViewContainer;

    private UZModuleContext mUZContext;

    private ImageLoader mImageLoader;

    private Context mContext;

    /**
     * When false, a long press on a photo does nothing.
     */
    private boolean mShowSave;

    /**
     * The camera folder under external storage, computed once when the class loads.
     */
    private static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";

    public ImageBrowserAdapter(Context context, UZModuleContext uzContext, ArrayList<String> imagePaths, ImageLoader imageLoader, boolean showSave) {
        mImagePaths = imagePaths;
        mImageLoader = imageLoader;
        mContext = context;
        mUZContext = uzContext;
        mShowSave = showSave;
    }
    public void setZoomEnable(boolean zoomable) {
        zoomEnable = zoomable;
    }

    /**
     * Host layout holding headerBar, footerBar, messageText and messageScroll; photo taps are
     * ignored while this is null.
     */
    private View mainLayout;

    public void setMainLayout(View mainLayout) {
        this.mainLayout = mainLayout;
    }

    /**
     * Held only so the caller can read it back through getMessages; the adapter itself never reads
     * it.
     */
    private ArrayList<String> messages = null;

    public void setMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so an identity
        // comparison is enough.
        return view == object;
    }

    public ViewGroup getViewContainer() {
        return mViewContainer;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mViewContainer = container;

        int item_view_id = UZResourcesIDFinder.getResLayoutID("toutiao_photo_browser_item_layout");
        View itemView = View.inflate(mContext, item_view_id, null);
        itemView.setTag(position);

        int photo_view_id = UZResourcesIDFinder.getResIdID("photoView");
        PhotoView imageView = (PhotoView) itemView.findViewById(photo_view_id);
        imageView.setZoomable(zoomEnable);

        int load_progress_id = UZResourcesIDFinder.getResIdID("loadProgress");
        final ProgressBar progress = (ProgressBar) itemView.findViewById(load_progress_id);
        // The load listener casts this tag to Integer to report which page's image finished or
        // failed.
        progress.setTag(position);

        mImageLoader.load(imageView, progress, mImagePaths.get(position));

        // The listener goes on the loader shared by all pages. The index comes from the bar's tag
        // rather than from the captured position, so each report names the page whose bar is
        // passed in.
        mImageLoader.setOnLoadCompleteListener(new ImageLoader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(ProgressBar bar) {
                PhotoBrowser.callback(mUZContext, "loadImgSuccess", (Integer) bar.getTag());
            }

            @Override
            public void onLoadFailed(final ProgressBar bar) {
                PhotoBrowser.callback(mUZContext, "loadImgFail", (Integer) bar.getTag());
                // The thread the failure callback runs on is not assumed, so hiding the bar is
                // posted to the main looper, where view changes must run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                    }
                });
            }
        });

        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mainLayout != null) {
                    showOrHideBar(mainLayout);
                }
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mShowSave) {
                    buildActionSheetDialog(mContext, position);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The page is added to the container before it is returned as the key that
        // isViewFromObject checks.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Shows a cancelable sheet with a single save item; choosing it copies the page's image file
     * into SAVE_PATH.
     */
    public void buildActionSheetDialog(final Context context, final int index) {
        new ActionSheetDialog(context).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("保存图片", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // For an http entry, getImage returns the loader's cache path, so
                                // the copy reads the downloaded file rather than the URL.
                                String srcPath = getImage(index);
                                File outputFileDir = new File(SAVE_PATH);
                                if(!outputFileDir.exists()) {
                                    outputFileDir.mkdirs();
                                }
                                // The name is the current time in milliseconds, for example
                                // 1234567890123.jpg, so each save of the same image makes a new
                                // file.
                                File outputFile = new File(outputFileDir, System.currentTimeMillis() + ".jpg");
                                // On an IOException a failure toast is shown and the return skips
                                // the save event, so the module hears only of copies that
                                // completed.
                                try {
                                    FileUtils.copy(new FileInputStream(srcPath), outputFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                callback(mUZContext, "save", outputFile.getAbsolutePath());
                                Toast.makeText(mContext, "图片保存到 " + outputFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            }
                        }).show();
    }

    /**
     * Sends the module an object with eventType and savePath. A JSONException is only printed, and
     * success is still called with whatever fields were put.
     */
    public void callback(UZModuleContext uzContext, String eventType, String path) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("savePath", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Returns null when index is outside 0..size-1. An entry starting with http is swapped for the
     * loader's cache path: for example, index 0 holding an http URL yields its cached file path. A
     * local path or an empty entry is returned unchanged.
     */
    public String getImage(int index) {
        String result = null;
        if (index < getDatas().size() && index >= 0) {
            result = getDatas().get(index);
            if (!TextUtils.isEmpty(result) && result.startsWith("http")) {
                result = mImageLoader.getCachePath(result);
            }
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, since that view is the page's key
        // object.
        container.removeView((View) object);
    }

    public ArrayList<String> getDatas() {
        return mImagePaths;
    }

    /**
     * Toggles based on the header's current visibility, which stands in for all four bar views.
     */
    public void showOrHideBar(final View mainLayout) {
        int headerBarId = UZResourcesIDFinder.getResIdID("headerBar");
        final View headerBar = mainLayout.findViewById(headerBarId);
        AlphaAnimation showAnim = new AlphaAnimation(0.F, 1.F);
        // One hide animation drives all three views, so its single end callback hides them
        // together.
        final AlphaAnimation hideAnim = new AlphaAnimation(1.F, 0.F);
        hideAnim.setDuration(500);
        showAnim.setDuration(500);

        if (headerBar.getVisibility() == View.VISIBLE) {
            headerBar.startAnimation(hideAnim);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).startAnimation(hideAnim);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).startAnimation(hideAnim);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    headerBar.setVisibility(View.GONE);
                    mainLayout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).setVisibility(View.GONE);
                    mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).setVisibility(View.GONE);
                    // messageScroll is not animated; it is only set GONE along with the rest once
                    // the 500 ms fade ends.
                    mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageScroll")).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The views are made visible before the fade-in starts, since an animation on a GONE
            // view is not drawn.
            headerBar.setVisibility(View.VISIBLE);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).setVisibility(View.VISIBLE);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).setVisibility(View.VISIBLE);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageScroll")).setVisibility(View.VISIBLE);
            headerBar.startAnimation(showAnim);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).startAnimation(showAnim);
            mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).startAnimation(showAnim);
        }
    }
}
