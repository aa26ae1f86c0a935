/*
 * Checks the video overlay that script drives on a running game through callFromScript.
 * createVideo adds a VideoView to the engine frame, and with "1" also a skip button after it.
 * setFileUrl picks a saved file over a fallback and reports success through onSetVieoUrl.
 * Completion, error and skip remove the overlay and report through onPlayVideoComplete, while
 * sdkLogout removes it silently.
 */
package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
import static org.egret.egretnativeandroid.EgretNativeAndroid.callFromScript;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static ViewGroup engineFrame(MainActivity activity) {
        // The first child of the content view is the engine's frame, where the video views are
        // added.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void aVideoPlaysAFileBeforeAnAssetAndReportsItsEnd() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            ViewGroup frame = engineFrame(activity);
            callFromScript("createVideo", "0");
            VideoView video = (VideoView) frame.getChildAt(0);
            assertEquals(1, frame.getChildCount());

            // Full screen uses the real display metrics, which include the system bars.
            callFromScript("setFullScreen", "");
            DisplayMetrics real = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
            assertEquals(real.widthPixels, video.getLayoutParams().width);
            assertEquals(real.heightPixels, video.getLayoutParams().height);

            // With no saved file the path still ends with the file name, taken from the fallback
            // source, and "1" is reported.
            callFromScript("setFileUrl", "ui_1/login/login_repair.png");
            assertTrue(shadowOf(video).getVideoPath().endsWith("/login_repair.png"));
            File file = new File(activity.getFilesDir(), "preload/http/127.0.0.1#0A8090/cdn/ui_1/login/login_repair.png");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[] {1});
            // Once the file exists under the save root, its exact path is used.
            callFromScript("setFileUrl", "ui_1/login/login_repair.png");
            assertEquals(file.getPath(), shadowOf(video).getVideoPath());
            // A name found in neither place reports "0", giving the sequence "1", "1", "0".
            callFromScript("setFileUrl", "none.mp4");
            assertEquals(java.util.Arrays.asList("1", "1", "0"), scriptCalls("onSetVieoUrl"));

            callFromScript("play", "");
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
            // Completion removes the view and reports "1".
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            assertEquals(0, frame.getChildCount());

            callFromScript("createVideo", "0");
            video = (VideoView) frame.getChildAt(0);
            // An error reports "0" instead.
            shadowOf(video).getOnErrorListener().onError(null, 1, 0);
            assertEquals(java.util.Arrays.asList("1", "0"), scriptCalls("onPlayVideoComplete"));
        }
    }

    @Test
    public void theSkipButtonEndsTheVideoAndLogoutRemovesIt() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            ViewGroup frame = engineFrame(activity);
            callFromScript("createVideo", "1");
            ((Button) frame.getChildAt(1)).performClick();
            assertEquals(0, frame.getChildCount());
            assertEquals(java.util.Arrays.asList("1"), scriptCalls("onPlayVideoComplete"));

            callFromScript("createVideo", "1");
            // Logout removes the overlay without reporting, so the count stays at one.
            callFromScript("sdkLogout", "");
            assertEquals(0, frame.getChildCount());
            assertEquals(1, scriptCalls("onPlayVideoComplete").size());
        }
    }
}
