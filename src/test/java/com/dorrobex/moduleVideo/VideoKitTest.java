/*
 * Robolectric tests of VideoKit's JS methods on a real 4-second 320x240 video with a sine audio
 * track. setUp makes the video and registers it with the media shadow. call invokes a jsmethod by
 * name and runs the main looper for up to 60 s until an answer ends the callback. probe reads
 * stream fields with ffprobe. The tests cover duration, compression progress and output size,
 * rotated frame capture, time parsing, and the error codes for bad paths.
 */
package com.dorrobex.moduleVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.z987988000.sua.ModuleHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoKitTest {

    private VideoKit kit;

    private File video;

    @Before
    public void setUp() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        kit = new VideoKit(new UZWebView(host));
        video = new File(Files.createTempDirectory("video").toFile(), "in.mp4");
        // Two lavfi inputs give a video and an audio stream, both 4 s long; -shortest ends the
        // file when the shorter one ends.
        ModuleHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4",
                "-f", "lavfi", "-i", "sine=duration=4", "-pix_fmt", "yuv420p", "-shortest", video.getPath());
        ModuleHost.registerMedia(video.getPath());
    }

    private ModuleHost.Answers call(String method, JSONObject params) throws Exception {
        ModuleHost.Answers answers = new ModuleHost.Answers();
        // Reflection lets each test name the method the way the page would call it.
        VideoKit.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(kit, new UZModuleContext(params, answers));
        ModuleHost.waitUntil(() -> answers.done, 60000);
        // Fails the test if no final answer arrived within the 60 s.
        assertTrue(answers.done);
        return answers;
    }

    private static String probe(String entries, String path) throws Exception {
        // csv=p=0 prints only the values, comma-separated; for example, width and height come out
        // as "640,352".
        return ModuleHost.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", path).trim();
    }

    @Test
    public void getVideoDurationAnswersTheFilesDuration() throws Exception {
        ModuleHost.Answers answers = call("getVideoDuration", new JSONObject().put("path", video.getPath()));
        // Expected milliseconds come from ffprobe's seconds, rounded; for example, 4.0 s gives
        // "4000".
        long expected = Math.round(ModuleHost.seconds(video.getPath()) * 1000);
        assertEquals(String.valueOf(expected), answers.success.get(0).getString("info"));
    }

    @Test
    public void compressVideoReportsProgressThenTheCompressedFile() throws Exception {
        ModuleHost.Answers answers = call("compressVideo", new JSONObject().put("path", video.getPath()).put("quality", "l"));
        // The last answer is taken off the list, and every answer left before it must be a
        // progress report, with at least one of them.
        JSONObject last = answers.success.remove(answers.success.size() - 1);
        assertTrue(answers.success.size() > 0);
        for (JSONObject progress : answers.success) {
            assertEquals("progress", progress.getString("oper"));
        }
        assertEquals("complete", last.getString("oper"));
        // The low quality setting must turn the 320x240 input into a 640x352 file.
        assertEquals("640,352", probe("stream=width,height", last.getString("info")));
    }

    @Test
    public void captureScreenTurnsTheFrameByTheStreamsRotation() throws Exception {
        File rotated = new File(video.getParent(), "rotated.mp4");
        // The streams are copied unchanged, and only rotate=90 metadata is added. A correct
        // capture is therefore 240 wide and 320 high.
        ModuleHost.run("ffmpeg", "-v", "error", "-i", video.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", rotated.getPath());
        ModuleHost.Answers answers = call("captureScreen", new JSONObject().put("path", rotated.getPath()).put("startTime", "1"));
        JSONObject ret = answers.success.get(0);
        assertTrue(ret.getBoolean("status"));
        Bitmap frame = BitmapFactory.decodeFile(ret.getString("info"));
        assertEquals(240, frame.getWidth());
        assertEquals(320, frame.getHeight());

        answers = call("captureScreen", new JSONObject().put("path", video.getPath()).put("startTime", "10"));
        // A start time of 10 s is past the 4-second file and must give error 40007.
        assertEquals(40007, answers.error.get(0).getInt("code"));
        ModuleHost.waitUntil(() -> false, 1000); // lets that ffmpeg end: captures share their first frame file
        // a call without a start time takes the first frame, not the last call's start
        assertTrue(call("captureScreen", new JSONObject().put("path", video.getPath())).success.get(0).getBoolean("status"));
    }

    @Test
    public void progressTimesPastAMinuteCountInSeconds() {
        // 1 minute 30.50 seconds is 90.50 s, which counts as 9050 hundredths. VideoKit and
        // ClipVideoActivity must parse the string the same way.
        assertEquals(9050, kit.parseTime("00:01:30.50"));
        assertEquals(9050, new ClipVideoActivity().parseTime("00:01:30.50"));
    }

    @Test
    public void badPathsAnswerTheirErrorCodes() throws Exception {
        // An empty path gives 40005, a missing file gives 40001, and a file without an extension
        // gives 40002.
        assertEquals(40005, call("getVideoDuration", new JSONObject().put("path", "")).error.get(0).getInt("code"));
        assertEquals(40001, call("compressVideo", new JSONObject().put("path", video.getParent() + "/none.mp4"))
                .error.get(0).getInt("code"));
        File noExtension = new File(video.getParent(), "video");
        // A copy of the valid video, so the only difference is the missing extension.
        Files.copy(video.toPath(), noExtension.toPath());
        assertEquals(40002, call("clipVideo", new JSONObject().put("path", noExtension.getPath())).error.get(0).getInt("code"));
    }
}
