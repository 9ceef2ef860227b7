/*
 * Drives two capture modes over one MediaProjection: a recording, started by startRecording2 and
 * ended by stopRecording2, and a screenshot session, opened by enterScreenShootMode and read by
 * takeScreenShoot. Starting either first calls releaseCapture, so a new capture replaces whatever
 * is still open. During a recording the video drain thread and MediaEncoder's drain thread both
 * call addTrack and writeSample, which lock this object. The muxer starts only once every expected
 * track is added, and pauseRecording and resumeRecording shift the timestamps of later samples.
 */
package com.quick.gamebooster.traffic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.AppTrafficItem;
import com.quick.gamebooster.model2.HideModeConfig;
import com.quick.gamebooster.model2.InfoSetterB;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Screen recorder and screenshot taker of the in-game panel, on top of MediaProjection. A
 * recording is H.264 video of the screen, with AAC sound from the microphone when that permission
 * is granted, muxed into an mp4 whose path stays in filePath. A screenshot is saved as a png and
 * posted for the media store.
 */
public class UnusedHelper {
    public MediaProjectionManager mediaProjectionManager;
    /**
     * True when the capture asked for is a recording, which the recording bar counts down to;
     * false for a screenshot.
     */
    public boolean recordMode;
    /** Path of the last recording. */
    public String filePath;

    private final Context context;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader imageReader;
    private MediaCodec videoCodec;
    private Thread videoThread;
    private volatile boolean videoDone;
    private MediaEncoder audioEncoder;
    private MediaMuxer muxer;
    /**
     * Tracks the muxer needs before it can start: 1 for video alone, 2 when sound is recorded;
     * addTrack counts them in tracksAdded.
     */
    private int tracksExpected;
    private int tracksAdded;
    /**
     * Guarded by this object; it also tells stopRecording2 whether the file got any samples.
     */
    private boolean muxerStarted;
    private boolean paused;
    private long pauseStartUs;
    /**
     * Sum of finished pauses in this recording, in microseconds; after a 2,000,000 µs pause a
     * frame stamped 10,000,000 is written at 8,000,000.
     */
    private long pausedTotalUs;
    /**
     * Picks one of bitRate's two rates and carries over to later recordings.
     */
    private boolean highQuality;

    public UnusedHelper(Context context) {
        this.context = context;
        mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void startRecording2(int resultCode, Intent data) {
        releaseCapture();
        DisplayMetrics metrics = metrics();
        // Encoders want even sizes.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        try {
            filePath = new File(mediaDir(Environment.DIRECTORY_MOVIES), "record_" + System.currentTimeMillis() + ".mp4").getPath();
            muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            boolean withSound = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // Reset under the lock that addTrack and writeSample take.
            synchronized (this) {
                tracksExpected = withSound ? 2 : 1;
                tracksAdded = 0;
                muxerStarted = false;
                paused = false;
                pausedTotalUs = 0;
            }

            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Frames arrive through an input Surface rather than through input buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows this only after configure and before start.
            Surface surface = videoCodec.createInputSurface();
            videoCodec.start();
            videoDone = false;
            // The thread keeps its own reference because stopRecording2 clears the field.
            final MediaCodec codec = videoCodec;
            videoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    drainVideo(codec);
                }
            });
            videoThread.start();

            // The projection comes after the encoder runs; its virtual display mirrors the screen
            // straight into the encoder's surface.
            projection = createProjection(resultCode, data);
            display = projection.createVirtualDisplay("record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
            if (withSound) {
                audioEncoder = new MediaEncoder(this);
                audioEncoder.start();
            }
        } catch (Exception e) {
            Logger.d("UnusedHelper", "record start failed: " + e);
            // Any failure goes through the normal stop path with error set, so the half-made file
            // is deleted and the projection released.
            stopRecording2(true);
        }
    }

    /**
     * Ends the recording and closes the file before it returns. An error, or a recording that
     * never got a frame, deletes the file.
     */
    public void stopRecording2(boolean error) {
        // Releasing the display first stops new frames; audio and video are then ended before the
        // muxer is closed.
        if (display != null) {
            display.release();
            display = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }
        if (videoCodec != null) {
            try {
                // The end-of-stream buffer this makes the codec emit is what ends drainVideo; the
                // join waits at most one second.
                videoCodec.signalEndOfInputStream();
                videoThread.join(1000);
            } catch (Exception e) {
                Logger.d("UnusedHelper", "record stop: " + e);
            }
            // Ends the loop in case the thread outlived the wait.
            videoDone = true;
            videoCodec.release();
            videoCodec = null;
        }
        boolean written;
        synchronized (this) {
            // The file holds samples only if the muxer was started.
            written = muxerStarted;
            if (muxer != null) {
                try {
                    // MediaMuxer.stop is allowed only after start, while release is needed either
                    // way.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    written = false;
                }
                muxer = null;
            }
            muxerStarted = false;
        }
        // With no error and samples written, the file is kept and its path stays in filePath.
        if ((error || !written) && filePath != null) {
            new File(filePath).delete();
        }
        releaseProjection();
    }

    public synchronized void pauseRecording() {
        // A second pause keeps the first start time.
        if (!paused) {
            paused = true;
            pauseStartUs = System.nanoTime() / 1000;
        }
    }

    public synchronized void resumeRecording() {
        if (paused) {
            paused = false;
            // Example: paused at 5,000,000 µs and resumed at 7,000,000 adds 2,000,000.
            pausedTotalUs += System.nanoTime() / 1000 - pauseStartUs;
        }
    }

    /**
     * Takes effect on the running recording too.
     */
    public void switchToHQBitRate(boolean hq) {
        // Stored first so the next recording uses it even when none is running now.
        highQuality = hq;
        if (videoCodec != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate());
            videoCodec.setParameters(params);
        }
    }

    public void enterScreenShootMode(int resultCode, Intent data) {
        releaseCapture();
        DisplayMetrics metrics = metrics();
        // Holds up to two frames, so each acquired image must be closed before more can be taken.
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        projection = createProjection(resultCode, data);
        display = projection.createVirtualDisplay("shoot", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    public void takeScreenShoot() {
        // Null when no screenshot session is open or no frame has arrived yet.
        Image image = imageReader == null ? null : imageReader.acquireLatestImage();
        // The in-game views hidden for the shot come back once the frame is taken.
        EventBus.getDefault().post(new HideModeConfig().setHideMode(false));
        // Without a frame the hidden views are still restored but nothing is saved.
        if (image == null) {
            return;
        }
        final Bitmap bitmap;
        try {
            Image.Plane plane = image.getPlanes()[0];
            // A row may be padded past the visible width, so the bitmap is as wide as the row
            // stride in pixels and then cropped; width 1080 with pixel stride 4 and row stride
            // 4352 gives 1088 columns, cropped back to 1080.
            Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(),
                    Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(plane.getBuffer());
            bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        } finally {
            // Closed in every case so the reader's slot is freed.
            image.close();
        }
        // Read now, before the task runs, so later changes do not affect this shot.
        final String packageName = ApplicationEx.getInstance().sPlaceholderLabel;
        // Compressing and writing the png are handed to TaskExecutor instead of running in this
        // call.
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                File file = new File(mediaDir(Environment.DIRECTORY_PICTURES), "shot_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    Logger.d("UnusedHelper", "screenshot not saved: " + e);
                    // A failed save posts nothing.
                    return;
                }
                AppTrafficItem info = new AppTrafficItem();
                info.packageName = packageName;
                info.label = AppManagerUtil.getNameByPackage(UnusedHelper.this, context, packageName);
                info.path = file.getPath();
                // The file size goes in rxBytes and the save time in txBytes.
                info.rxBytes = file.length();
                info.txBytes = System.currentTimeMillis();
                EventBus.getDefault().post(new InfoSetterB().setInfo(info));
            }
        });
    }

    /**
     * Example with sound: the first format added makes 1 of 2 and writes nothing; the second makes
     * 2 and starts the muxer.
     */
    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracksAdded == tracksExpected) {
            muxer.start();
            muxerStarted = true;
        }
        return track;
    }

    /**
     * Samples before every track is known, and while paused, are dropped; time spent paused is
     * taken out of the timestamps.
     */
    synchronized void writeSample(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!muxerStarted || paused) {
            return;
        }
        info.presentationTimeUs -= pausedTotalUs;
        muxer.writeSampleData(track, buffer, info);
    }

    private void drainVideo(MediaCodec codec) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        try {
            while (!videoDone) {
                // The 10 ms timeout lets the loop recheck videoDone when no output comes.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = addTrack(codec.getOutputFormat());
                } else if (index >= 0) {
                    // Codec config buffers are skipped; the muxer takes that data from the format
                    // given to addTrack.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        writeSample(track, codec.getOutputBuffer(index), info);
                    }
                    // Every buffer goes back to the codec, written or not, so it can keep
                    // producing output.
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        videoDone = true;
                    }
                }
            }
        } catch (IllegalStateException e) {
            // The codec was released by stopRecording2 after its wait ran out.
        }
    }

    private MediaProjection createProjection(int resultCode, Intent data) {
        MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        // Capture may only start once a callback is registered.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        return mediaProjection;
    }

    /**
     * Ends a screenshot session or recording left open before a new one starts.
     */
    private void releaseCapture() {
        // Only a recording leaves a codec; ending it with error false keeps a file that got
        // samples.
        if (videoCodec != null) {
            stopRecording2(false);
        }
        releaseProjection();
    }

    private void releaseProjection() {
        // Display, then reader, then projection: each goes only when set, so calling this twice is
        // harmless.
        if (display != null) {
            display.release();
            display = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    private int bitRate() {
        // 8 Mbit/s in high quality, 3 Mbit/s otherwise.
        return highQuality ? 8000000 : 3000000;
    }

    private DisplayMetrics metrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private File mediaDir(String type) {
        // The app's external folder can be null when storage is unavailable, in which case
        // internal storage is used.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }
}
