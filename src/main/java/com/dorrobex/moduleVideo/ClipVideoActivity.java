/*
 * An Android activity that lets the user choose a time range of a video file and cuts it out with
 * an ffmpeg-style command line. On creation it reads the path and extension from the launching
 * Intent, prepares a VideoView and starts an AsyncTask that reads the duration, sets the pixel
 * scale and fills a strip with frame thumbnails. Two draggable MoveImage handles post messages to
 * mHandler, which resizes the grey covers and blue frame and stores the start (leftTime tag, ms)
 * and length (middleTime tag, seconds). performClip reads those tags, runs the command through
 * Compressor and returns the output path as the activity result, while playRunnable ticks move a
 * play pin.
 */
package com.dorrobex.moduleVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频编辑
 */
public class ClipVideoActivity extends Activity
        implements  View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{
    // 取消 btn
    private Button cancelButton;
    // 选择按钮
    private Button chooseButton;
    // 视频总时长
    private TextView middleTime;
    // 视频当前开始时间
    private TextView leftTime;
    // 视频当前结束时间
    private TextView rightTime;
    // 蓝色框上边框
    private View topLine;
    // 蓝色框下边框
    private View bottomLine;
    // 左侧灰色半透明
    private RelativeLayout leftCover;
    // 右侧灰色半透明
    private RelativeLayout rightCover;
    // 蓝色裁剪框
    private RelativeLayout blueSquare;
    // 播放指针
    private RelativeLayout playPin;
    /**
     * Container that receives the two draggable handles in addMoveImages.
     */
    private RelativeLayout timeLine;

    private ImageView playPauseButton;
    private VideoView videoView;

    private String path = "";// 视频地址
    private String ext = ""; // 视频文件类型
    /**
     * Set by the thumbnail task to screenWidth / 8; thumbnails, covers, blue frame and play pin
     * all use imageWidth / 1.1 as their height.
     */
    private int imageWidth = 0;// 单张图宽度
    /**
     * Read from the file's metadata in the background task; totalSeconds is this value divided by
     * 1000, truncated.
     */
    private long timeInmillisec;// 当前视频的总长度 毫秒
    private int screenWidth = 0;// 屏幕宽度
    private LinearLayout layout;
    private MoveImage leftImg, rightImg;
    private LoadThumbnailTask loadThumbnailTask;
    /**
     * Screen pixels per video second, at least 1; e.g. a 1080 px screen and a 60 s video give 18.
     * Stays 0 until the background task has read the duration.
     */
    private int pxPerSecond = 0;// 缩略图每秒px
    private long totalSeconds = 0;// 视频时长
    /**
     * Width of the right cover, screenWidth minus the right handle's x; 0 until the right handle
     * is first dragged. Used to derive the end second.
     */
    private int lastRightCoverWidth = 0;// 右侧灰色遮罩的实时宽度
    /**
     * Set when a drag pauses playback, so the next play press moves the pin back to the left
     * handle.
     */
    private boolean isPlayReset = false;// 重新播放的位置调整
    /**
     * Pixel offset from the screen edge at which the right handle starts; it is subtracted when
     * turning the right handle's x into trimmed seconds.
     */
    private int rightCutWidth = 0;

    /**
     * Formats in UTC so the device's zone offset does not shift the value; e.g. 75000 ms gives
     * "01:15". Hours are not shown, so 3675000 ms also gives "01:15".
     */
    public static String getTimeShort(long millSecs) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date currentTime = new Date(millSecs);
        return formatter.format(currentTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name; a non-positive id means none was found, and then only a
        // toast is shown and no views are bound.
        int layoutId = UZResourcesIDFinder.getResLayoutID("mo_video_clip_layout");
        if (layoutId > 0) {
            setContentView(layoutId);
            cancelButton = (Button) findViewById(UZResourcesIDFinder.getResIdID("cancel_button"));
            chooseButton = (Button) findViewById(UZResourcesIDFinder.getResIdID("choose_button"));
            playPauseButton = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("play_pause_button"));
            playPauseButton.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(this);
            chooseButton.setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
            middleTime = (TextView) findViewById(UZResourcesIDFinder.getResIdID("middleTime"));
            rightTime = (TextView) findViewById(UZResourcesIDFinder.getResIdID("rightTime"));
            leftTime = (TextView) findViewById(UZResourcesIDFinder.getResIdID("leftTime"));
            topLine = findViewById(UZResourcesIDFinder.getResIdID("topLine"));
            bottomLine = findViewById(UZResourcesIDFinder.getResIdID("bottomLine"));
            leftCover = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("leftCover"));
            rightCover = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("rightCover"));
            playPin = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("playPin"));
            videoView = (VideoView) findViewById(UZResourcesIDFinder.getResIdID("video_view"));
            rightCutWidth = getResources().getDimensionPixelOffset(UZResourcesIDFinder.getResDimenID("right_cut_width"));

            Intent intent = getIntent();
            path = intent.getStringExtra("path");
            // Without a path there is nothing to edit, so the activity closes and the return skips
            // the player and task setup.
            if (path.trim().isEmpty()) {
                finish();
                return;
            }
            ext = intent.getStringExtra("ext");
            // Must run before the task starts, because it sets screenWidth and the thumbnail strip
            // that the task reads.
            showFrames();
            videoView.setVideoPath(path);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            // Seeking to 100 ms shows a first frame in the view before playback.
            videoView.seekTo(100);
            loadThumbnailTask = new LoadThumbnailTask();
            loadThumbnailTask.execute();
        } else {
            Toast.makeText(this, "布局文件不存在!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling makes the frame loop stop at its next isCancelled check.
        loadThumbnailTask.cancel(true);
    }

    /**
     * 视频裁剪
     */
    private void performClip(){
        // 输出路径
        String innerSDCardPath = Environment.getExternalStorageDirectory().getPath();
        // Output goes to a VideoKit folder on external storage; mkdir creates only that one level.
        String outputDir = innerSDCardPath + "/VideoKit";
        File fileDir = new File(outputDir);
        if (!fileDir.exists() && !fileDir.isDirectory()) {
            fileDir.mkdir();
        }
        // The leftTime tag holds the start in ms and the middleTime tag the length in seconds;
        // without a drag they fall back to 0 and the full length.
        int startTime = (leftTime.getTag() != null)?(int)(leftTime.getTag()):0;
        long middleSeconds = (middleTime.getTag() != null)?(long) middleTime.getTag():totalSeconds;
        // At least 1 so the progress percent below never divides by zero.
        long duration = Math.max(1, middleSeconds);
        // The file name uses the current time in ms and keeps the source extension.
        final String output = outputDir + "/VOD" + new Date().getTime() + "." + ext;
        // e.g. start 12000 ms and length 30 give "-i path -ss 12 -t 30 -codec copy out"; integer
        // division drops the start's sub-second part, and "-codec copy" copies streams without
        // re-encoding.
        final String cmd = "-i " + path + " -ss " + startTime / 1000 + " -t " + middleSeconds + " -codec copy " + output;
        final Compressor compressor = new Compressor(this);
        final LoadingDialog dialog = new LoadingDialog(this, UZResourcesIDFinder.getResStyleID("loadingDialog"));
        dialog.show();
        // The command runs only after the binary has loaded successfully; a load failure dismisses
        // the dialog and shows a toast.
        compressor.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                compressor.execCommand(cmd, new CompressListener() {
                    @Override
                    public void onExecSuccess(String message) {
                        // On success the dialog closes and the output path goes back to the caller
                        // under "output" with RESULT_OK.
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("output", output);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onExecFail(String reason) {
                        dialog.dismiss();
                        Toast.makeText(ClipVideoActivity.this, "视频裁剪失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onExecProgress(String message) {
                        // Takes the text between "time=" and " bitrate" from each progress line.
                        // percent is (time*100)/(duration*100) in integer math; e.g. time 1500 and
                        // duration 30 give 150000 / 3000 = 50.
                        Pattern pattern = Pattern.compile("time=(.*) bitrate");
                        Matcher matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            long time = parseTime(matcher.group(1).trim());
                            int percent = (int) ((time * 100) / (duration * 100));
                            // The percent label lives in the dialog's own layout, so it is looked
                            // up through the dialog each update.
                            TextView perTxt = (TextView) dialog.findViewById(UZResourcesIDFinder.getResIdID("perTxt"));
                            perTxt.setText(percent + "%");
                        }
                    }
                });
            }

            @Override
            public void onLoadFail(String reason) {
                dialog.dismiss();
                Toast.makeText(ClipVideoActivity.this, "视频文件加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 时:分:秒 换算成秒后乘以 100 取整
    public long parseTime(String timeStr){
        // The int cast truncates the product toward zero, so 1234.5 becomes 1234, before widening
        // back to long.
        return (int) (VideoKit.calDuration(timeStr) * 100);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == UZResourcesIDFinder.getResIdID("cancel_button")) {

            finish();

        } else if (viewId == UZResourcesIDFinder.getResIdID("choose_button")) {

            // Stops thumbnail loading before the clip starts.
            loadThumbnailTask.cancel(true);
            performClip();

        } else if (viewId == UZResourcesIDFinder.getResIdID("play_pause_button")){
            // Pausing also removes pending pin ticks so the pin stops where it is.
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                mHandler.removeCallbacks(playRunnable);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playPin.getLayoutParams();
                // The pin is stretched to the thumbnail height while playing.
                params.height = (int) (imageWidth / 1.1);
                // The pin jumps to the left handle when it still sits at 0 but the handle has
                // moved, or after a drag paused playback.
                if ((params.leftMargin == 0 && leftImg.getLeft() > 0) || isPlayReset) {
                    params.leftMargin = leftImg.getLeft();
                    isPlayReset = false;
                }
                playPin.setLayoutParams(params);
                // Starting from a moved handle ticks at once; starting from 0 waits 950 ms before
                // the first move.
                if (params.leftMargin > 0)
                    mHandler.postDelayed(playRunnable, 0);
                else
                    mHandler.postDelayed(playRunnable, 950);
                // Converts the pin's pixel offset to ms; e.g. leftMargin 180 with 18 px/s seeks to
                // 10000.
                videoView.seekTo(params.leftMargin * 1000 / pxPerSecond);
                videoView.start();
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }

    /**
     * Stops pin ticks, rewinds the video to the left handle (or the 100 ms preview frame when the
     * handle is at 0), and puts a short pin back at the handle.
     */
    private void videoStopCallback(){
        mHandler.removeCallbacks(playRunnable);
        if (leftImg.getLeft() == 0)
            videoView.seekTo(100);
        else
            videoView.seekTo(leftImg.getLeft() * 1000 / pxPerSecond);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playPin.getLayoutParams();
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.leftMargin = leftImg.getLeft();
        playPin.setLayoutParams(params);
    }

    /**
     * Background part reads the duration and derives step, pxPerSecond and imageWidth, then
     * publishes one frame per step; the UI-thread parts add a thumbnail per frame and write the
     * time labels at the end.
     */
    class LoadThumbnailTask extends AsyncTask<String, Bitmap, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInmillisec = Long.parseLong(time);
            totalSeconds = timeInmillisec / 1000;
            int spacing = 8;
            // About eight frames across the video; e.g. 60 s gives step 7 and frames at 0, 7, ...,
            // 56, which is nine thumbnails.
            int step = Math.max(1, (int) ((timeInmillisec / 1000) / spacing));
            // Integer division; e.g. 1080 / 60 = 18. Videos under one second are treated as one
            // second.
            pxPerSecond = (int) Math.max(1, screenWidth / Math.max(1, timeInmillisec / 1000));
            // e.g. 1080 / 8 = 135 px wide, with height 135 / 1.1 = 122 px.
            imageWidth = screenWidth / spacing;
            // View sizes may only be changed on the UI thread, so this sizing is posted there: the
            // blue frame spans the screen at thumbnail height and the border lines get 6 px.
            new Thread(){
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            blueSquare = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("blueSquare"));
                            RelativeLayout.LayoutParams blueSquareParams = (RelativeLayout.LayoutParams) blueSquare.getLayoutParams();
                            blueSquareParams.height = (int) (imageWidth / 1.1);
                            blueSquareParams.width = screenWidth;
                            blueSquare.setLayoutParams(blueSquareParams);
                            RelativeLayout.LayoutParams topLineParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
                            topLineParams.height = 6;
                            topLine.setLayoutParams(topLineParams);
                            RelativeLayout.LayoutParams bottomLineParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
                            bottomLineParams.height = 6;
                            bottomLine.setLayoutParams(bottomLineParams);
                        }
                    });
                }
            }.start();
            for (int value = 0; value < (timeInmillisec / 1000) && !isCancelled(); value += step) {
                // getFrameAtTime takes microseconds, hence seconds × 1000 × 1000.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(value * 1000L * 1000L);
                // Each bitmap is handed to onProgressUpdate on the UI thread, in order.
                publishProgress(bitmap);
            }
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            // One ImageView per frame, cropped to fill imageWidth by imageWidth / 1.1.
            ImageView imageView = new ImageView(ClipVideoActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, (int) (imageWidth / 1.1));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(values[0]);
            layout.addView(imageView);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // AsyncTask calls this only when the task was not cancelled, so the labels stay unset
            // after a cancel.
            middleTime.setText("共 " + totalSeconds + " 秒");
            rightTime.setText(getTimeShort(totalSeconds * 1000));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The play button stays hidden from onCreate until the player is ready.
        playPauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // End of playback rewinds to the left handle and resets the pin.
        videoStopCallback();
    }

    private void showFrames() {
        // screenWidth must be set before addMoveImages, which uses it to place the right handle.
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        addMoveImages();
        layout = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("linear"));
    }

    private void addMoveImages() {
        timeLine = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("timeLine"));
        leftImg = new MoveImage(this, mHandler);
        RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftImg.setTag("leftImg");
        leftImg.setImageResource(UZResourcesIDFinder.getResDrawableID("theme_qupai_default_sweep_right"));
        leftImg.setLayoutParams(lpLeft);
        rightImg = new MoveImage(this, mHandler);
        RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightImg.setTag("rightImg");
        rightImg.setImageResource(UZResourcesIDFinder.getResDrawableID("theme_qupai_default_sweep_left"));
        // Places the right handle at the right edge; at this x the rightSweep formula trims zero
        // seconds.
        lpRight.leftMargin = screenWidth - rightCutWidth;
        rightImg.setLayoutParams(lpRight);
        timeLine.addView(leftImg);
        timeLine.addView(rightImg);
    }

    /**
     * Runs on every focus gain or loss; after layout each handle is told the other's on-screen x
     * as its opponent position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int[] location = new int[2];
        leftImg.getLocationOnScreen(location);
        rightImg.setOpponentX(location[0]);
        location = new int[2];
        rightImg.getLocationOnScreen(location);
        leftImg.setOpponentX(location[0]);
    }

    /**
     * Runs on the thread that creates the activity. Message 1001 comes from playRunnable; other
     * messages carry a "tag" and "currentX" from the handles.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playPin.getLayoutParams();
                // One tick moves the pin by one second's worth of pixels.
                params.leftMargin += pxPerSecond;
                Log.i("LOG", "end time == " + (int)(totalSeconds - (lastRightCoverWidth / pxPerSecond)) * 1000);
                // End time in ms is (totalSeconds - lastRightCoverWidth / pxPerSecond) × 1000;
                // e.g. 60 s, 180 px cover and 18 px/s give 50000. Reaching it stops playback, and
                // the advanced margin is not applied.
                if (videoView.getCurrentPosition() >= (int)(totalSeconds - (lastRightCoverWidth / pxPerSecond)) * 1000) {
                    videoView.pause();
                    videoStopCallback();
                } else {
                    playPin.setLayoutParams(params);
                }
            } else {
                Bundle bundle = msg.getData();
                String tag = bundle.getString("tag");
                int x = bundle.getInt("currentX");
                // Dragging during playback pauses it and flags the pin for a reset on the next
                // play.
                if ("leftSweep".equals(tag)) {
                    if (videoView.isPlaying()){
                        videoView.pause();
                        videoStopCallback();
                        isPlayReset = true;
                    }
                    // The right handle learns the left handle's new x.
                    rightImg.setOpponentX(x);
                    // e.g. x 180 at 18 px/s is 10000 ms, shown as "00:10" and used as the preview
                    // seek.
                    int curTimeLine = (x * 1000) / pxPerSecond;
                    leftTime.setText(getTimeShort(curTimeLine));
                    videoView.seekTo(curTimeLine);
                    RelativeLayout.LayoutParams leftCoverParams = (RelativeLayout.LayoutParams) leftCover.getLayoutParams();
                    leftCoverParams.width = x;
                    leftCoverParams.height = (int) (imageWidth / 1.1);
                    leftCover.setLayoutParams(leftCoverParams);
                    RelativeLayout.LayoutParams blueSquareParams = (RelativeLayout.LayoutParams) blueSquare.getLayoutParams();
                    // The blue frame fills the space between the two covers.
                    blueSquareParams.width = screenWidth - leftCoverParams.width - lastRightCoverWidth;
                    blueSquare.setLayoutParams(blueSquareParams);
                    RelativeLayout.LayoutParams topLineParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
                    topLineParams.width = blueSquareParams.width;
                    topLine.setLayoutParams(topLineParams);
                    RelativeLayout.LayoutParams bottomLineParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
                    bottomLineParams.width = blueSquareParams.width;
                    bottomLine.setLayoutParams(bottomLineParams);

                    // Any x under one second's pixels counts as a start of 0.
                    if (x < pxPerSecond)
                        leftTime.setTag(0);
                    else
                        leftTime.setTag(curTimeLine);

                    // With both handles at their ends the length is the full video; otherwise it
                    // is (end s × 1000 - start ms) / 1000, e.g. (50000 - 10000) / 1000 = 40.
                    if (x < pxPerSecond && lastRightCoverWidth == 0) {
                        middleTime.setText("共 " + totalSeconds + " 秒");
                        middleTime.setTag(totalSeconds);
                    } else {
                        middleTime.setText("共 " + (((((totalSeconds - (lastRightCoverWidth / pxPerSecond)) * 1000) - curTimeLine) / 1000)) + " 秒");
                        middleTime.setTag((((totalSeconds - (lastRightCoverWidth / pxPerSecond)) * 1000) - curTimeLine) / 1000);
                    }
                }

                // Mirrors the left handle: pauses playback, then updates the end label, right
                // cover, blue frame and length.
                if ("rightSweep".equals(tag)) {
                    if (videoView.isPlaying()){
                        videoView.pause();
                        videoStopCallback();
                        isPlayReset = true;
                    }
                    leftImg.setOpponentX(x);
                    // Trimmed pixels are screenWidth - x - rightCutWidth; e.g. 1080 - 800 - 100 =
                    // 180, i.e. 10 s at 18 px/s, so a 60 s video ends at "00:50".
                    rightTime.setText(getTimeShort((int)(totalSeconds - (screenWidth - x - rightCutWidth) / pxPerSecond) * 1000));
                    videoView.seekTo((int)(totalSeconds - (screenWidth - x - rightCutWidth) / pxPerSecond) * 1000);
                    RelativeLayout.LayoutParams rightCoverParams = (RelativeLayout.LayoutParams) rightCover.getLayoutParams();
                    rightCoverParams.width = screenWidth - x;
                    rightCoverParams.height = (int) (imageWidth / 1.1);
                    rightCover.setLayoutParams(rightCoverParams);
                    // Kept for leftSweep and for the playback end check, which both need the right
                    // cover's width.
                    lastRightCoverWidth = rightCoverParams.width;
                    RelativeLayout.LayoutParams blueSquareParams = (RelativeLayout.LayoutParams) blueSquare.getLayoutParams();
                    // The width reduces to x - leftCover width + rightCutWidth.
                    blueSquareParams.width = screenWidth - leftCover.getWidth() - (screenWidth - x) + rightCutWidth;
                    blueSquare.setLayoutParams(blueSquareParams);
                    RelativeLayout.LayoutParams topLineParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
                    topLineParams.width = blueSquareParams.width;
                    topLine.setLayoutParams(topLineParams);
                    RelativeLayout.LayoutParams bottomLineParams = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
                    bottomLineParams.width = blueSquareParams.width;
                    bottomLine.setLayoutParams(bottomLineParams);

                    // The start in ms saved by the last leftSweep, or 0.
                    int leftTimeTag = (leftTime.getTag() != null)?(int)(leftTime.getTag()):0;
                    // With less than one second trimmed on the right and the start at 0 the full
                    // length is shown; otherwise length is (end s × 1000 - start ms) / 1000.
                    if ((screenWidth - x - rightCutWidth) < pxPerSecond && leftTimeTag == 0) {
                        middleTime.setText("共 " + totalSeconds + " 秒");
                        middleTime.setTag(totalSeconds);
                    } else {
                        middleTime.setText("共 " + ((((totalSeconds - (((screenWidth - x - rightCutWidth) / pxPerSecond))) * 1000) - leftTimeTag) / 1000) + " 秒");
                        middleTime.setTag(((totalSeconds - (((screenWidth - x - rightCutWidth) / pxPerSecond))) * 1000 - leftTimeTag) / 1000);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each run sends one 1001 tick and reposts itself 950 ms later, so ticks continue until
     * removeCallbacks is called.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1001;
            mHandler.sendMessage(message);
            mHandler.postDelayed(playRunnable, 950);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending ticks so no message moves the pin after the activity is gone.
        mHandler.removeCallbacks(playRunnable);
        super.onDestroy();
    }

    /**
     * e.g. 270 px at density 3.0 gives 270 / 3 + 0.5 = 90.5, cast to 90.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
