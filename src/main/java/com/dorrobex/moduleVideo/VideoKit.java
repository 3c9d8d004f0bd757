/*
 * Script-facing video module: each jsmethod_ call reads its options, checks the path and file, and
 * answers errors as JSON with "code" and "msg". Clipping is handed to ClipVideoActivity and
 * answered later in onActivityResult through the saved callback. Frame capture and compression
 * build an argument string in cmd, create a Compressor, and run the command only after loadBinary
 * reports success; progress, success and failure then arrive through a CompressListener. Duration
 * lookup reads metadata synchronously. The fields fileSize, cmd, compressor, duration and the
 * flags are shared by all calls and reset at the start of the call that uses them.
 */
package com.dorrobex.moduleVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoKit extends UZModule {

    /**
     * 文件为空
     */
    private static final int ERR_CODE_EMPTY_FILE = 40001;

    /**
     * 文件格式错误
     */
    private static final int ERR_CODE_FORMAT_ERROR = 40002;

    /**
     * 压缩视频失败
     */
    private static final int ERR_CODE_COMPRESS_FAIL = 40003;

    /**
     * 文件加载失败
     */
    private static final int ERR_CODE_FILE_LOAD_FAIL = 40004;

    /**
     * Codes from 40005 on continue the list above; every error callback carries one of these
     * codes.
     */
    private static final int ERR_CODE_PARAM_ERROR = 40005;

    private static final int ERR_CODE_CAPTURE_FAIL = 40006;

    private static final int ERR_CODE_STATTIME_EXCEED = 40007;

    private static final int ERR_CODE_GET_TIME_FAIL = 40008;

    private static final int ERR_CODE_CLIP_VIDEO_FAIL = 40009;

    /**
     * Request code that onActivityResult matches to route the clip result back.
     */
    private static final int REQUEST_CODE_CLIP_VIDEO = 50001;

    /**
     * Callback of the latest clipVideo call, kept so onActivityResult can answer it after the
     * activity returns.
     */
    private UZModuleContext mJsCallback;

    public Compressor compressor;

    /**
     * Argument string built by the current call and read later inside the load-success callback.
     */
    public String cmd;

    public VideoKit(UZWebView webview) {
        super(webview);
    }

    /**
     * Becomes true once a progress line with a time value is seen; decides whether lines without
     * one report 0 or 100.
     */
    public boolean isStartCompress = false;

    public long fileSize = 0L;

    /**
     * Ensures the total duration is taken from the first matching progress line only.
     */
    private boolean isRecordDuration = false;

    /**
     * Total length in hundredths of a second, -1 until known; percentages are computed only after
     * it is set.
     */
    private long duration = -1L;

    /**
     * Set when the start time is past the video's end, so the later success callback does not
     * answer a second time.
     */
    private boolean isCaptureInteruppted = false;

    /**
     * Converts to hundredths of a second, e.g. "00:01:30.50" gives 90.5 seconds and 9050; finer
     * fractions are truncated.
     */
    public long parseTime(String time) {
        return (int) (calDuration(time) * 100);
    }

    /**
     * Expects at least three colon-separated parts, hours and minutes as integers and seconds
     * possibly fractional, e.g. "01:02:03.5" is 3600 + 120 + 3.5 = 3723.5.
     */
    public static float calDuration(String time) {
        String[] times = time.split(":");
        String hours = times[0];
        String minutes = times[1];
        String seconds = times[2];
        return Integer.parseInt(hours) * 60 * 60 + Integer.parseInt(minutes) * 60 + Float.parseFloat(seconds);
    }

    /**
     * Returns the text after the last dot: "clip.mp4" gives "mp4", while "clip." and "noext" give
     * null, as do null and empty names.
     */
    public String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return null;
    }

    /**
     * Decodes the whole image and returns a new bitmap rotated by degree with filtering; rotation
     * keeps the full image, swapping width and height at 90 or 270.
     */
    public Bitmap rotateBitmap(int degree, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Start offset in seconds as text; it goes into the capture command and is compared with the
     * video length.
     */
    private String captrueStartTime = "0";

    /**
     * Example: start "2.5" against length "00:00:02.00" gives 2.5 > 2.0, so true.
     */
    public boolean isStartTimeExceed(String originalDuration) {
        return (Float.parseFloat(captrueStartTime) > calDuration(originalDuration));
    }

    /**
     * Used for values spliced into the space-separated command, where a space would split one
     * value into two arguments.
     */
    private boolean containsWhitespace(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the path and extension, then starts ClipVideoActivity; the answer comes later
     * through onActivityResult.
     */
    public void jsmethod_clipVideo(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        String path = moduleContext.optString("path");
        if (path == null || path.length() == 0) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_PARAM_ERROR);
                err.put("msg", "参数错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        final File file = new File(path);
        // File.length() is 0 for a missing file, so the check below covers missing, non-regular
        // and empty files.
        fileSize = file.length();
        if (!file.exists() || !file.isFile() || fileSize == 0) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_EMPTY_FILE);
                err.put("msg", "文件不存在或者为空文件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        String ext = getExtensionName(file.getName());
        if (ext == null) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_FORMAT_ERROR);
                err.put("msg", "格式未知的视频文件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        // The activity receives the source path and extension as extras and is expected to return
        // an "output" extra.
        Intent intent = new Intent(getContext(), ClipVideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("ext", ext);
        startActivityForResult(intent, REQUEST_CODE_CLIP_VIDEO);
    }

    public void jsmethod_captureScreen(final UZModuleContext moduleContext) {
        // Cleared per call so a previous interrupted capture does not suppress this one's result.
        isCaptureInteruppted = false;
        String path = moduleContext.optString("path");
        String startTime = moduleContext.optString("startTime");
        // Whitespace is rejected in path and start time because both are spliced into the command
        // text.
        if (path == null || path.length() == 0 || containsWhitespace(path)
                || (startTime != null && containsWhitespace(startTime))) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_PARAM_ERROR);
                err.put("msg", "参数错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        // A missing or empty start time means capture from the beginning.
        if (startTime != null && startTime.length() > 0) {
            captrueStartTime = startTime;
        } else {
            captrueStartTime = "0";
        }

        File file = new File(path);
        fileSize = file.length();
        if (!file.exists() || !file.isFile() || fileSize == 0) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_EMPTY_FILE);
                err.put("msg", "文件不存在或者为空文件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        String innerSDCardPath = Environment.getExternalStorageDirectory().getPath();
        String outputDir = innerSDCardPath + "/VideoKit";
        File fileDir = new File(outputDir);
        // mkdir creates only the last directory level under external storage.
        if (!fileDir.exists() && !fileDir.isDirectory()) {
            fileDir.mkdir();
        }
        // The raw frame uses a fixed name and is overwritten each call; the rotated result gets a
        // millisecond timestamp so earlier captures stay.
        final String compressedFilePath = outputDir + "/original.jpg";
        final String rotatedFilePath = outputDir + "/IMG" + (new Date()).getTime() + ".jpg";
        // Seeks to the start time, disables automatic rotation, overwrites the raw file and writes
        // a single frame as an image.
        this.cmd = "-ss " + captrueStartTime + " -noautorotate -i " + path + " -y -f image2 -vframes 1 " + compressedFilePath;
        compressor = new Compressor(getContext());
        // The command may run only after loading succeeds, so execCommand is called from
        // onLoadSuccess.
        compressor.loadBinary(new InitListener() {

            @Override
            public void onLoadFail(String reason) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", ERR_CODE_FILE_LOAD_FAIL);
                    err.put("msg", "视频加载失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, err, true);
            }

            @Override
            public void onLoadSuccess() {
                compressor.execCommand(cmd, new CompressListener() {

                    @Override
                    public void onExecSuccess(String message) {
                        // Skipped when onExecProgress already reported the start-time error, so
                        // the callback is not answered twice.
                        if (!isCaptureInteruppted) {
                            File file = new File(rotatedFilePath);
                            try {
                                // Removing all whitespace lets the pattern match however the text
                                // is spaced, e.g. "rotation of -90.00 degrees" becomes
                                // "rotationof-90.00degrees".
                                Pattern p = Pattern.compile("\\s*");
                                String oneLine = p.matcher(message).replaceAll("");
                                Pattern p2 = Pattern.compile("rotationof(.*?)degrees");
                                Matcher m2 = p2.matcher(oneLine);
                                int degree = 0;
                                if (m2.find()) {
                                    // The found angle is negated and truncated: "-90.00" gives 90,
                                    // and no match leaves 0.
                                    degree = 0 - (int) Float.parseFloat(m2.group(1));
                                }
                                JSONObject ret = new JSONObject();
                                File compressedFile = new File(compressedFilePath);
                                // A missing raw frame gives a success callback with status false
                                // instead of an error.
                                if (compressedFile.exists()) {
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                    Bitmap bitmap = rotateBitmap(degree, compressedFilePath);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    bos.flush();
                                    bos.close();
                                    // The raw frame is deleted only after the rotated copy is
                                    // written and closed.
                                    compressedFile.delete();
                                    try {
                                        ret.put("status", true);
                                        ret.put("info", rotatedFilePath);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        ret.put("status", false);
                                        ret.put("info", "截取原始图片出错");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                moduleContext.success(ret, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                                JSONObject err = new JSONObject();
                                try {
                                    err.put("code", ERR_CODE_CAPTURE_FAIL);
                                    err.put("msg", "执行截取操作出错");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                moduleContext.error(null, err, true);
                            }
                        }
                    }

                    @Override
                    public void onExecFail(String message) {
                        JSONObject err = new JSONObject();
                        try {
                            err.put("code", ERR_CODE_CAPTURE_FAIL);
                            err.put("msg", "执行截取操作出错");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(null, err, true);
                    }

                    @Override
                    public void onExecProgress(String message) {
                        // Greedy match up to the last ", start"; trimming removes the space after
                        // the colon.
                        Pattern durationPattern = Pattern.compile("Duration:(.*), start");
                        Matcher durationMatcher = durationPattern.matcher(message);
                        // The error is reported from progress; the flag then keeps the success
                        // path from also answering.
                        if (durationMatcher.find() && isStartTimeExceed(durationMatcher.group(1).trim())) {
                            // 视频时间超出
                            isCaptureInteruppted = true;
                            JSONObject err = new JSONObject();
                            try {
                                err.put("code", ERR_CODE_STATTIME_EXCEED);
                                err.put("msg", "起始时间超出视频长度");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.error(null, err, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Answers synchronously with the duration metadata string, in milliseconds as Android reports
     * it, under "info".
     */
    public void jsmethod_getVideoDuration(final UZModuleContext moduleContext) {
        isRecordDuration = false;
        duration = -1;

        String path = moduleContext.optString("path");
        if (path == null || path.length() == 0) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_PARAM_ERROR);
                err.put("msg", "参数错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        final File file = new File(path);
        fileSize = file.length();
        if (!file.exists() || !file.isFile() || fileSize == 0) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_EMPTY_FILE);
                err.put("msg", "文件不存在或者为空文件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("info", time);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps quality to a CRF value, where lower means higher quality: "h" 18, "m" 23, "l" 28,
     * anything else 23.
     */
    private String getCRF(String quality) {
        switch (quality) {
            case "h":
                return "18";
            case "m":
                return "23";
            case "l":
                return "28";
        }
        return "23";
    }

    public void jsmethod_compressVideo(final UZModuleContext moduleContext) {
        // Per-run progress state is reset before the new command starts.
        isStartCompress = false;
        duration = -1;
        isRecordDuration = false;

        String path = moduleContext.optString("path");
        String quality = moduleContext.optString("quality");
        // Only the path is checked for whitespace because it is spliced into the command; quality
        // only selects a CRF.
        if (path == null || path.length() == 0 || containsWhitespace(path)) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_PARAM_ERROR);
                err.put("msg", "参数错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        final File file = new File(path);
        fileSize = file.length();
        if (!file.exists() || !file.isFile() || fileSize == 0) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_EMPTY_FILE);
                err.put("msg", "文件不存在或者为空文件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        String ext = getExtensionName(file.getName());
        if (ext == null) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_FORMAT_ERROR);
                err.put("msg", "格式未知的视频文件");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, err, true);
            return;
        }

        String innerSDCardPath = Environment.getExternalStorageDirectory().getPath();
        String outputDir = innerSDCardPath + "/VideoKit";
        File fileDir = new File(outputDir);
        if (!fileDir.exists() && !fileDir.isDirectory()) {
            fileDir.mkdir();
        }

        // Lowercasing lets "H", "M" and "L" select the same values.
        String crf = getCRF(quality.toLowerCase());

        // Output keeps the input extension, e.g. "/VideoKit/VOD1700000000000.mp4".
        String output = outputDir + "/VOD" + (new Date()).getTime() + "." + ext;
        // Encodes H.264 with the ultrafast preset and the chosen CRF, AAC audio at 44100 Hz stereo
        // 96k, scaled to 640x352 with a 16:9 aspect.
        cmd = "-y -i " + path + " -strict -2 -vcodec libx264 -preset ultrafast -crf " + crf +
                " -acodec aac -ar 44100 -ac 2 -b:a 96k " + "-s 640x352 -aspect 16:9 " + output;
        compressor = new Compressor(getContext());

        compressor.loadBinary(new InitListener() {

            @Override
            public void onLoadSuccess() {
                compressor.execCommand(cmd, new CompressListener() {

                    @Override
                    public void onExecSuccess(String message) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("oper", "complete");
                            // Takes the output path from the text after "to '"; the greedy match
                            // runs to the last quote, and no match gives an empty "info".
                            Pattern pattern = Pattern.compile("to '(.*)'");
                            Matcher matcher = pattern.matcher(message);
                            if (matcher.find()) {
                                ret.put("info", matcher.group(1));
                            } else {
                                ret.put("info", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }

                    @Override
                    public void onExecFail(String message) {
                        JSONObject err = new JSONObject();
                        try {
                            err.put("code", ERR_CODE_COMPRESS_FAIL);
                            err.put("msg", "文件压缩失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(null, err, true);
                    }

                    @Override
                    public void onExecProgress(String message) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("oper", "progress");
                            Pattern durationPattern = Pattern.compile("Duration: (.*), start");
                            Matcher durationMatcher = durationPattern.matcher(message);
                            if (durationMatcher.find()) {
                                if (!isRecordDuration) {
                                    // Example: "00:01:30.50" is stored as 9050 hundredths.
                                    duration = parseTime(durationMatcher.group(1).trim());
                                    isRecordDuration = true;
                                }
                            }

                            if (duration != -1) {
                                Pattern progressPattern = Pattern.compile("time=(.*) bitrate");
                                Matcher progressMatcher = progressPattern.matcher(message);
                                if (progressMatcher.find()) {
                                    long time = parseTime(progressMatcher.group(1).trim());
                                    // Example: time "00:00:45.25" is 4525, so 100 * 4525 / 9050
                                    // gives 50.
                                    int percent = (int) (100 * time / duration);
                                    ret.put("info", percent);
                                    isStartCompress = true;
                                } else {
                                    // Lines without a time value report 0 before encoding output
                                    // starts and 100 after it.
                                    if (!isStartCompress) {
                                        ret.put("info", 0);
                                    } else {
                                        ret.put("info", 100);
                                    }
                                }
                            } else {
                                ret.put("info", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Progress answers pass false, while each final success or error passes
                        // true.
                        moduleContext.success(ret, false);
                    }
                });
            }

            @Override
            public void onLoadFail(String reason) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", ERR_CODE_FILE_LOAD_FAIL);
                    err.put("msg", "文件加载失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, err, true);
            }
        });
    }

    /**
     * Only the clip request is handled; its result goes to the callback saved by clipVideo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CLIP_VIDEO:
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper", "complete");
                        // The output path comes from the "output" extra returned by the activity.
                        ret.put("info", data.getStringExtra("output"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mJsCallback.success(ret, true);
                    break;
            }
        } else if (requestCode == REQUEST_CODE_CLIP_VIDEO) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", ERR_CODE_CLIP_VIDEO_FAIL);
                err.put("msg", "视频裁剪失败或已取消");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mJsCallback.error(null, err, true);
        }
    }

    /**
     * Only delegates to the base cleanup; no compressor or dialog state is released here.
     */
    @Override
    protected void onClean() {
        super.onClean();
    }
}
