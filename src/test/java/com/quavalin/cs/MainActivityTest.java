/*
 * Checks the first screen of a started MainActivity: the application class, the loading view with
 * its packaged background image, and the hidden progress widgets.
 */
package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheLoadingScreenWithAPackagedBackground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CBApplication);
        MainActivity activity = startGame().get();
        // The loading view is the content frame's first child, and its own first child is the
        // background ImageView.
        ViewGroup loading = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) loading.getChildAt(0)).getDrawable());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.progressText.getVisibility());
    }
}
