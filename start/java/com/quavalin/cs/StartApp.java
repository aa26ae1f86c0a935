/*
 * Drives the app under Robolectric from its launcher intent for a fixed stretch of wall-clock
 * time, moving the main looper forward in 50 ms steps and switching to each activity that the
 * current one starts. On every pass it builds a text signature of the top window, which is a
 * showing dialog or else the activity. When that signature changes, it saves a PNG. It also clicks
 * the next queued view once that view is visible, and it stands in for the script's first calls
 * after the engine has been initialized. At the end it prints every log line under the engine
 * stub's tag.
 */
package com.quavalin.cs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Runs the app from its launcher in real time, as a person would: the host's part only, plus the
 * taps given in start.taps (view id names, in order) and, once the engine runs, the game script's
 * hideLoading. Each new screen is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative path, so it is resolved against the JVM's working directory.
     */
    private final File screens = new File("target/screens");
    /**
     * save increments this before use, so files are numbered from 01 and sort in capture order.
     */
    private int shots = 0;

    @Test
    public void run() throws Exception {
        // 0x20000 is the lowest reqGlEsVersion that EgretNativeAndroid.checkGlEsVersion accepts.
        TestSupport.setUpHost(0x20000);
        screens.mkdirs();
        // Shots from an earlier run are deleted so they can't mix with this run's numbering, which
        // starts again at 01.
        for (File old : screens.listFiles()) old.delete();
        // Example: "ok, start" splits on runs of spaces or commas into [ok, start]. An empty
        // property gives the single element "", which the next line removes.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("start.taps", "").trim().split("[ ,]+")));
        taps.remove("");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quavalin.cs");
        Activity activity = start(launch);
        String shown = "";
        boolean loadingHidden = false;
        // start.seconds defaults to 15, so the loop ends after 15 000 ms of real time, however
        // much looper time has passed.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Sleeping 50 ms and then idling the looper 50 ms keeps Robolectric's clock roughly in
            // step with real time, so delayed posts fire about when they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric only records started activities; each one is built here and becomes the
            // current activity for later taps and shots. At most one is taken per pass.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = start(next);

            // Only the latest dialog counts, and only while it is showing; otherwise the activity
            // window is used.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            View top = dialogView != null ? dialogView : activity.getWindow().getDecorView();
            // Example signature: "MainActivity DecorView LinearLayout TextView*". A view
            // appearing, or a text becoming set, changes it and so triggers a save.
            String screen = activity.getClass().getSimpleName() + (dialogView == null ? "" : "+dialog") + describe(top);
            if (!screen.equals(shown)) {
                shown = screen;
                save(activity, dialogView);
            }
            // Taps go strictly in order: the head of the queue waits until a view with that id
            // name exists in the top window and is shown, and no later tap is tried meanwhile.
            if (!taps.isEmpty()) {
                View view = top.findViewById(activity.getResources().getIdentifier(taps.peek(), "id", activity.getPackageName()));
                if (view != null && view.isShown()) {
                    System.out.println("tap " + taps.poll());
                    view.performClick();
                }
            }
            // Runs at most once, on the first pass after TestSupport reports an initialize call.
            // The two calls go to the native interfaces registered under those names, as the
            // game's script would send them.
            if (!loadingHidden && !TestSupport.scriptCalls("initialize").isEmpty()) {
                loadingHidden = true;
                System.out.println("script: getInitJSData, hideLoading");
                EgretNativeAndroid.callFromScript("getInitJSData", "");
                EgretNativeAndroid.callFromScript("hideLoading", "");
            }
        }
        System.out.println("What reached script:");
        // Lists what callExternalInterface logged, together with the engine stub's own lines such
        // as initialize, pause and missing interfaces.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.TAG)) {
            System.out.println("  " + item.msg);
        }
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("start " + intent.getComponent().getClassName());
        // asSubclass throws if the named class is not an Activity. setup() runs create, start and
        // resume, so the window exists before the first shot.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible views, their kinds and whether their text is set: what makes a screen new. */
    private static String describe(View view) {
        // Hidden subtrees add nothing. Each visible view adds a space and its class name, a "*" if
        // it is a TextView with text, and then its children, depth first.
        if (!view.isShown()) return "";
        StringBuilder text = new StringBuilder(" ").append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).length() > 0) text.append("*");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The activity's window, and the dialog's centred over it. */
    private void save(Activity activity, View dialog) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has width 0, and Bitmap.createBitmap would throw. The shot is
        // skipped, but the caller has already recorded the signature, so it is not retried until
        // the screen changes again.
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            // Example: a 1080x1920 window and a 900x600 dialog shift the canvas by (90, 660),
            // which centres the dialog; the dialog window's own position is not used.
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // Example: the third shot, taken of MainActivity with a dialog, is named
        // 03-MainActivity-dialog.png.
        File file = new File(screens, String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), dialog == null ? "" : "-dialog"));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen " + file);
    }
}
