package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheLoadingScreenAndRunsTheGame() throws Exception {
        try (Server server = new Server()) {
            server.put("/api/getjsconf", "{\"version\":1,\"entry\":\"http://127.0.0.1:8090/cdn/index.js\"}");
            MainActivity activity = startGame().get();
            assertNotNull(activity.progressBar);
            assertEquals(View.GONE, activity.progressText.getVisibility());
            runUntil(() -> scriptCalls("initialize").size() > 0 || false);
        }
    }
}
