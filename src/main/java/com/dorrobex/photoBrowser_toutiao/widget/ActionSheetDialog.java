/*
 * builder must be called first, because it creates both the dialog and the item container used by
 * every other method. addSheetItem appends rows to that container. Each row remembers the index it
 * was added at, calls its listener with that index, then closes the sheet. The cancel row only
 * closes it. The setters return this so calls can be chained before show.
 */
package com.dorrobex.photoBrowser_toutiao.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/**
 * A sheet of items at the bottom of the screen, with a cancel row under them.
 */
public class ActionSheetDialog {

    /**
     * Each constant holds a color string that Color.parseColor reads when an item is added.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context context;

    private Dialog dialog;

    private LinearLayout lLayout_content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = View.inflate(context, UZResourcesIDFinder.getResLayoutID("view_actionsheet"), null);
        // A minimum width equal to the screen width makes the sheet span the full width.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        lLayout_content = (LinearLayout) view.findViewById(UZResourcesIDFinder.getResIdID("lLayout_content"));
        view.findViewById(UZResourcesIDFinder.getResIdID("txt_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet without calling any item listener.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, UZResourcesIDFinder.getResStyleID("ActionSheetDialogStyle"));
        dialog.setContentView(view);
        // Pins the window to the bottom-left corner, where the full-width content fills the bottom
        // edge.
        dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the container's child count before this item is added, so items are
        // numbered in the order they are added.
        final int which = lLayout_content.getChildCount();
        TextView item = new TextView(context);
        item.setText(name);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.parseColor(color.color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, while the dialog is still showing.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        // 48 dp in pixels; for example, density 2.0 gives 96 px rows.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        lLayout_content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
