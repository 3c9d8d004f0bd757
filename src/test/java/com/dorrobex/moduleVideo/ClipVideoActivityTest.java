/*
 * Robolectric tests of the clip screen that VideoKit opens. open makes a real test video of the
 * given length with ffmpeg and registers its duration and frames with the media shadow. It then
 * calls jsmethod_clipVideo and starts the activity the module asked for. clip drives that screen
 * by dragging both handles and pressing choose. It returns the result to the module and measures
 * the clipped file with ffprobe. The tests check clip lengths, the error answered when the screen
 * is cancelled while playing, and a video shorter than a second.
 */
package com.dorrobex.moduleVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.z987988000.sua.ModuleHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClipVideoActivityTest {

    private VideoKit kit;

    /**
     * Collects every answer of the module during one test.
     */
    private final ModuleHost.Answers answers = new ModuleHost.Answers();

    /**
     * Kept so returnResult can pass the module the same request code it started the screen with.
     */
    private ShadowActivity.IntentForResult started;

    /** Opens the clip screen through the module for a video of the given length. */
    private ActivityController<? extends Activity> open(String seconds) throws Exception {
        File video = new File(Files.createTempDirectory("clip").toFile(), "in.mp4");
        // With 5 frames a second and a keyframe every 5 frames, with no B-frames, the file has a
        // keyframe at every whole second.
        ModuleHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=" + seconds,
                "-g", "5", "-bf", "0", "-pix_fmt", "yuv420p", video.getPath());
        // Without this, the shadowed MediaMetadataRetriever would know nothing of the file.
        ModuleHost.registerMedia(video.getPath());
        Activity host = Robolectric.setupActivity(Activity.class);
        kit = new VideoKit(new UZWebView(host));
        kit.jsmethod_clipVideo(new UZModuleContext(new JSONObject().put("path", video.getPath()), answers));
        started = shadowOf(host).getNextStartedActivityForResult();
        return ModuleHost.open(started.intent);
    }

    /**
     * Opens the clip screen, drags each handle from one x to another (the screen is 320 px wide,
     * the right handle starts at 304), presses choose and gives the length of the file that the
     * module answers.
     */
    private double clip(int seconds, int leftTo, int rightTo) throws Exception {
        Activity screen = open(String.valueOf(seconds)).get();
        // The left handle starts at x 0, while the right one starts at 304.
        drag(screen.getWindow().getDecorView().findViewWithTag("leftImg"), 0, leftTo);
        drag(screen.getWindow().getDecorView().findViewWithTag("rightImg"), 304, rightTo);
        screen.findViewById(UZResourcesIDFinder.getResIdID("choose_button")).performClick();
        ModuleHost.returnResult(kit, started.requestCode, screen);

        assertTrue(answers.done);
        JSONObject ret = answers.success.get(0);
        assertEquals("complete", ret.getString("oper"));
        // The answer's info holds the path of the clipped file, and its length is read with
        // ffprobe.
        return ModuleHost.seconds(ret.getString("info"));
    }

    private static void drag(View handle, int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        // All three events carry the same time and y, so only the x change reaches the handle.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
        // Runs the main-thread work the drag posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The 0.5 delta lets the measured length differ from 5 s by up to half a second.
     */
    @Test
    public void chooseTrimsTheVideoToThePartBetweenTheHandles() throws Exception {
        // 32 px a second: the left handle at 64 px starts at 2 s, the right one at 208 px ends at 7 s
        assertEquals(5, clip(10, 64, 208), 0.5);
    }

    /**
     * The 0.5 delta lets the measured 70 s be off by up to half a second.
     */
    @Test
    public void aPartOfAMinuteOrMoreKeepsItsLength() throws Exception {
        // 3 px a second: the left handle at 30 px starts at 10 s, the right one at 244 px ends at 80 s
        assertEquals(70, clip(100, 30, 244), 0.5);
    }

    @Test
    public void closingThePlayingScreenStopsThePlayerAndAnswersAnError() throws Exception {
        // The screen is paused, stopped and destroyed after play and then cancel. playRunnable
        // must no longer be queued, and the module must answer error code 40009.
        ActivityController<? extends Activity> controller = open("10");
        ClipVideoActivity screen = (ClipVideoActivity) controller.get();
        screen.findViewById(UZResourcesIDFinder.getResIdID("play_pause_button")).performClick();
        screen.findViewById(UZResourcesIDFinder.getResIdID("cancel_button")).performClick();
        controller.pause().stop().destroy();
        assertFalse(screen.mHandler.hasCallbacks(screen.playRunnable));
        ModuleHost.returnResult(kit, started.requestCode, screen);
        assertEquals(40009, answers.error.get(0).getInt("code"));
    }

    @Test
    public void aVideoUnderASecondOpensTheScreen() throws Exception {
        // A 0.5 s video must still open the screen, with the total-time label counting 0 seconds.
        Activity screen = open("0.5").get();
        assertEquals("共 0 秒", ((TextView) screen.findViewById(UZResourcesIDFinder.getResIdID("middleTime"))).getText().toString());
    }
}
