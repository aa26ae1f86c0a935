/*
 * Manages one VideoView and an optional skip button inside the given frame, in the order create,
 * set source, optionally resize, then start; the later steps use videoView and need it created
 * first. Completion, a player error, a failed asset copy and the skip button all go through
 * onVideoEnd, which removes both views before reporting the result to the activity.
 */
package org.egret.video;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.quavalin.cs.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's video player: one VideoView (slot 0) inside the engine's root frame. The end of the
 * video, or an error, is reported to MainActivity.onPlayVideoComplete.
 */
public class EgretVideoHelper {
    private final MainActivity activity;
    private final FrameLayout frame;
    private VideoView videoView;
    private Button skipButton;

    public EgretVideoHelper(MainActivity activity, FrameLayout frame) {
        this.activity = activity;
        this.frame = frame;
    }

    /**
     * Any earlier video and skip button are removed first, so at most one of each sits in the
     * frame.
     */
    public void _createVideoView(int id) {
        removeVideo();
        videoView = new VideoView(activity);
        videoView.setOnCompletionListener(mp -> onVideoEnd(true));
        // Returning true marks the error handled, so VideoView shows no error dialog and does not
        // also call the completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            onVideoEnd(false);
            return true;
        });
        frame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A button over the video that ends it at once. */
    public void addSkipButtion() {
        skipButton = new Button(activity);
        skipButton.setText("跳过");
        // Skipping reports true, the same result as playing to the end.
        skipButton.setOnClickListener((View v) -> onVideoEnd(true));
        frame.addView(skipButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Needs _createVideoView first; enabled sets the given pixel size, disabled goes back to
     * wrap-content so the video centers at its own size.
     */
    public void _setFullScreenEnabled(int id, boolean enabled, int width, int height) {
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = enabled ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = enabled ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        videoView.setLayoutParams(params);
    }

    /**
     * Type 1 is a file path. Type 0 is a bundled asset, which VideoView cannot open, so it is
     * copied to the cache first.
     */
    public void _setVideoURL(int id, int type, String path) {
        if (type == 0) {
            File file = new File(activity.getCacheDir(), new File(path).getName());
            // The copy overwrites any cached file of the same name; on failure the video is torn
            // down and reported as failed before setVideoPath is reached.
            try (InputStream is = activity.getAssets().open(path); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                onVideoEnd(false);
                return;
            }
            path = file.getAbsolutePath();
        }
        videoView.setVideoPath(path);
    }

    public void _startVideo(int id) {
        videoView.start();
    }

    public void removeVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            frame.removeView(videoView);
            videoView = null;
        }
        if (skipButton != null) {
            frame.removeView(skipButton);
            skipButton = null;
        }
    }

    private void onVideoEnd(boolean result) {
        removeVideo();
        activity.onPlayVideoComplete(result);
    }
}
