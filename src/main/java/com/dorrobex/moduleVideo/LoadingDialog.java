/*
 * Modal loading dialog with a transparent window and a layout looked up by resource name; neither
 * an outside touch nor the back key dismisses it.
 */
package com.dorrobex.moduleVideo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class LoadingDialog extends Dialog {

    private TextView tv_text;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);

        // 设置背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 设置自定义Dialog样式
        setContentView(UZResourcesIDFinder.getResLayoutID("mo_video_loading_layout"));
        tv_text = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_text"));

        // 点击外部禁止取消
        setCanceledOnTouchOutside(false);

        // 点击后退禁止取消
        setCancelable(false);
    }

    /**
     * Sets the text of the tv_text view and returns this dialog so calls can chain, e.g.
     * setMessage(text).show().
     */
    public LoadingDialog setMessage(String message) {
        tv_text.setText(message);
        return this;
    }

}
