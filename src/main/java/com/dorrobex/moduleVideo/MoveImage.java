/*
 * Image view that the user drags sideways as one of two handles, tagged "leftImg" or "rightImg",
 * by changing its RelativeLayout left margin. Each move checks the new position against the other
 * handle's x (opponentX, set from outside) and the screen edge, both kept apart by rightCutWidth.
 * Accepted positions are applied and sent to the supplied Handler as a bundle with "tag" and
 * "currentX".
 */
package com.dorrobex.moduleVideo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class MoveImage extends ImageView {

    private int screenWidth;
    /**
     * X of the other handle; this handle's allowed range is measured from it.
     */
    private int opponentX;
    /**
     * Minimum gap in pixels between the handles, and the margin kept from the right screen edge;
     * read from the "right_cut_width" dimen.
     */
    private int rightCutWidth = 0;

    /**
     * -1 until the first touch event is seen; a MOVE is ignored until then because there is no
     * previous position to diff against.
     */
    int mLastx = -1;
    int mLasty = -1;
    public Handler mHandler;

    public MoveImage(Context context, Handler handler) {
        super(context);
        mHandler = handler;

        // Screen width and gap are read once here, so they do not follow later configuration
        // changes.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        rightCutWidth = context.getResources().getDimensionPixelOffset(
                UZResourcesIDFinder.getResDimenID("right_cut_width"));
    }

    public MoveImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoveImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getOpponentX() {
        return opponentX;
    }

    public void setOpponentX(int opponentX) {
        this.opponentX = opponentX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Raw screen coordinates are used so the delta does not shift as the view itself moves
        // under the finger.
        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (mLasty != -1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    // New margin is the old one plus the horizontal finger delta; vertical
                    // movement is ignored.
                    int imageX = layoutParams.leftMargin + (curX - mLastx);

                    String tag = (String) getTag();
                    // Example with screenWidth 1080, rightCutWidth 100, opponentX 600: the left
                    // handle accepts 1 to 499 and the right handle 701 to 979.
                    if (imageX > 0) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        if ("leftImg".equals(tag) && imageX < opponentX - rightCutWidth) {
                            bundle.putString("tag", "leftSweep");
                            bundle.putInt("currentX", imageX);
                            layoutParams.leftMargin = imageX;
                        }
                        if ("rightImg".equals(tag) && imageX > opponentX + rightCutWidth
                                && imageX < screenWidth - rightCutWidth) {
                            bundle.putString("tag", "rightSweep");
                            bundle.putInt("currentX", imageX);
                            layoutParams.leftMargin = imageX;
                        }
                        message.setData(bundle);
                        // A message is sent for every positive position; its bundle is empty when
                        // neither tag's range accepted it.
                        mHandler.sendMessage(message);
                    }

                    // Layout params are set again so a changed leftMargin is laid out.
                    setLayoutParams(layoutParams);
                }
                break;
            }
        }
        // Recorded on every action, including DOWN, so the first MOVE's delta starts from where
        // the finger touched.
        mLastx = curX;
        mLasty = curY;
        // Consuming every event keeps the MOVE events coming to this view.
        return true;
    }
}
