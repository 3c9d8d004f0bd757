/*
 * A test-scoped harness that stands in for the uzmap engine and the device. start is driven by
 * system properties and takes one of two paths. For an Activity class it plays the WeChat SDK's
 * response and prints what the entry did. For a module it registers the media, calls the named
 * jsmethod and opens any screen that method started. It presses choose on that screen, returns the
 * result to the module and waits for the final answer. It can also long-press the photo and save a
 * screenshot. The static helpers are shared with the module tests: process running, media
 * registration, activity driving, waiting and touch simulation.
 */
package com.z987988000.sua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The start: plays the uzmap engine and the device for one call, run only by name:
 * mvn -B test -Dtest=ModuleHost -Dmodule=CLASS -Dmethod=NAME -Dparams='JSON' [-Dscreen=PNG] [-Dseconds=N]
 * [-DlongPress=true]
 * It prints each answer of the module on a line of its own. A module that is an Activity is the
 * WeChat entry, started with WeChat's response built from the params.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    /** The engine's side of one call: every answer of the module, in order. */
    public static class Answers implements UZModuleContext.Caller {
        /**
         * Answers arrive in call order, with successes and errors in separate lists.
         */
        public final List<JSONObject> success = new ArrayList<JSONObject>();
        public final List<JSONObject> error = new ArrayList<JSONObject>();
        public boolean done;

        @Override
        public void answer(JSONObject ret, JSONObject err, boolean deleteCallback) {
            // Each answer is printed as one line starting with "error" or "success", which is the
            // output of a start run.
            System.out.println(err != null ? "error " + err : "success " + ret);
            (err != null ? error : success).add(err != null ? err : ret);
            // Once any answer ends the callback, done stays true, because later answers can only
            // OR into it.
            done |= deleteCallback;
        }
    }

    @Test
    public void start() throws Exception {
        // External storage points at target/sdcard, so files the module saves land in the build
        // directory.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "sdcard").toAbsolutePath()));
        Class<?> type = Class.forName(System.getProperty("module"));
        // Without params the call gets an empty object.
        JSONObject params = new JSONObject(System.getProperty("params", "{}"));
        String screen = System.getProperty("screen");
        // Activity classes take the WeChat path and return early, without calling any jsmethod.
        if (Activity.class.isAssignableFrom(type)) {
            Activity entry = startFromWeChat(type.asSubclass(Activity.class), params);
            // Prints every broadcast the entry sent, with its action, target package and extras as
            // JSON.
            for (Intent broadcast : shadowOf(entry.getApplication()).getBroadcastIntents()) {
                Bundle extras = broadcast.getExtras();
                JSONObject shown = new JSONObject();
                for (String key : extras.keySet()) {
                    shown.put(key, extras.get(key));
                }
                System.out.println("broadcast " + broadcast.getAction() + " package=" + broadcast.getPackage() + " " + shown);
            }
            System.out.println("finished " + entry.isFinishing());
            return;
        }
        // A params object without a file path registers nothing, because registerMedia skips
        // anything that is not a file.
        registerMedia(params.optString("path"));
        Activity host = Robolectric.setupActivity(Activity.class);
        // The module class needs a public constructor that takes a UZWebView.
        UZModule module = (UZModule) type.getConstructor(UZWebView.class).newInstance(new UZWebView(host));
        Answers answers = new Answers();
        type.getMethod("jsmethod_" + System.getProperty("method"), UZModuleContext.class)
                .invoke(module, new UZModuleContext(params, answers));
        // Non-null only when the jsmethod started an activity for result, as the clip screen does.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started != null) {
            Activity opened = open(started.intent).get();
            if (screen != null) {
                // The screenshot is taken before choose is pressed, while the screen still shows.
                writeScreen(opened, screen);
            }
            opened.findViewById(UZResourcesIDFinder.getResIdID("choose_button")).performClick();
            returnResult(module, started.requestCode, opened);
        }
        // Waits 120 s by default, or the number given in -Dseconds.
        long seconds = Long.getLong("seconds", 120);
        // On timeout the method goes on without failing, so the printed lines are the only record
        // of what arrived.
        waitUntil(() -> answers.done, seconds * 1000);
        if (Boolean.getBoolean("longPress")) {
            // The photo is looked up in the host's window, where PhotoBrowser inserts its layout.
            // If a sheet appears, its first item is clicked.
            press(host.findViewById(UZResourcesIDFinder.getResIdID("photoView")), ViewConfiguration.getLongPressTimeout() + 100);
            Dialog sheet = ShadowDialog.getLatestDialog();
            if (sheet != null) {
                ((ViewGroup) sheet.findViewById(UZResourcesIDFinder.getResIdID("lLayout_content"))).getChildAt(0).performClick();
            }
        }
        // A screenshot of the host is written only when no screen was opened, since an opened
        // screen was already captured above.
        if (screen != null && started == null) {
            writeScreen(host, screen);
        }
    }

    /** Registers with the media shadow the duration and one frame a second that ffmpeg reads. */
    public static void registerMedia(String path) throws IOException, InterruptedException {
        if (!new File(path).isFile()) {
            return;
        }
        // The duration is stored in milliseconds as text; for example, 4.0 s is stored as "4000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(seconds(path) * 1000)));
        File frames = Files.createTempDirectory("frames").toFile();
        // One frame per second, scaled to 160 px wide with an even height. The frames are written
        // as 1.png, 2.png and so on.
        run("ffmpeg", "-v", "error", "-i", path, "-vf", "fps=1,scale=160:-2", frames + "/%d.png");
        // Stops at the first missing number, so every frame written is registered.
        for (int i = 1; new File(frames, i + ".png").exists(); i++) {
            Bitmap frame = BitmapFactory.decodeFile(new File(frames, i + ".png").getPath());
            // Frame i is stored at (i - 1) seconds in microseconds; for example, 2.png sits at
            // 1,000,000 µs.
            ShadowMediaMetadataRetriever.addFrame(path, (i - 1) * 1000L * 1000L, frame);
        }
    }

    /** The file's duration in seconds, as ffprobe reads it. */
    public static double seconds(String path) throws IOException, InterruptedException {
        // csv=p=0 prints only the number, and trim drops its line break.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** Runs a command to its end and gives what it printed. */
    public static String run(String... command) throws IOException, InterruptedException {
        // stderr is merged into stdout, so a failure message carries the tool's own diagnostics.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read fully before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Any non-zero exit becomes an IOException whose message holds the command line and its
        // output.
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
        return output;
    }

    /**
     * Starts the activity as Android would, gives it focus and, where it shows a video, the
     * prepared callback of a loaded video; then waits until it has read the video. Gives its controller.
     */
    public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, and setup takes the activity through
        // create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        VideoView video = activity.findViewById(UZResourcesIDFinder.getResIdID("video_view"));
        if (video != null) {
            // Calls the listener the screen set and passes null as the player, so that listener
            // must not use its argument.
            shadowOf(video).getOnPreparedListener().onPrepared(null);
            TextView total = activity.findViewById(UZResourcesIDFinder.getResIdID("middleTime"));
            // A non-empty total-time label shows the screen has read the video; the wait lasts up
            // to 60 s.
            waitUntil(() -> total.getText().length() > 0, 60000);
        }
        return controller;
    }

    /** Waits until the activity finishes, then hands its result to the module. */
    public static void returnResult(UZModule module, int requestCode, Activity activity) {
        // Waits up to 120 s. The result is then handed over even if the activity never finished.
        waitUntil(activity::isFinishing, 120000);
        ShadowActivity shadow = shadowOf(activity);
        // Delivers the recorded result code and intent the way the engine would.
        module.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static void waitUntil(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time. Each round runs the main looper's pending work, then
        // sleeps 10 ms so background threads can post more. For example, waitUntil(() -> false,
        // 1000) simply runs the looper for about a second.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without an error; callers check their condition
                // afterwards.
                return;
            }
        }
    }

    /** Plays WeChat: sends its response built from the params the way WeChat does, and starts the entry. */
    public static Activity startFromWeChat(Class<? extends Activity> entry, JSONObject params) {
        BaseResp resp;
        // The type param picks a mini-program response; anything else builds an auth response
        // carrying the code.
        if (params.optInt("type") == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
            miniProgram.extMsg = params.optString("extMsg");
            resp = miniProgram;
        } else {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = params.optString("code");
            resp = auth;
        }
        // errCode is 0 and msg is empty when the params leave them out.
        resp.errCode = params.optInt("errCode");
        resp.errStr = params.optString("msg");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        // send starts an activity in the app's own package. The shadow records that start, and
        // getNextStartedActivity picks it up.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The entry is built with the recorded intent, so it receives the response as it would
        // from a real send.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    /** Touches the view for that long, as a finger would, and lets what follows run. */
    public static void press(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        // Down and up both land at (100, 100) in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Advances the looper clock by millis, so a press longer than the long-press timeout fires
        // the long press before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        // One more second of looper time lets delayed tap handling run after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Writes what the activity's window shows as a PNG. */
    public static void writeScreen(Activity activity, String png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the window's laid-out size; createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
