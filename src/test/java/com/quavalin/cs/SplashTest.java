/*
 * Drives SplashActivity under Robolectric's paused main looper to check its timed consent flow.
 * Roughly two seconds after setup a LoginDialog appears unless consent is already stored. The
 * dialog's views either store consent and start MainActivity, open a refusal alert, or start
 * Agreement with a document type. A shared launch helper advances virtual time in two steps, so
 * each test begins with the dialog already up. Consent persists in shared preferences, so the
 * first test relaunches to see the dialog skipped.
 */
package com.quavalin.cs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.jsmaster.sdk.Agreement;
import com.lib.jsmaster.sdk.LoginDialog;
import com.lib.jsmaster.sdk.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Sets the activity up and checks that the splash image has a drawable. It then advances
     * virtual time 1800 ms and asserts no dialog exists yet, then advances 200 ms more. This pins
     * the dialog, or the direct start of MainActivity, to a point after 1800 ms and no later than
     * 2000 ms.
     */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The id is resolved by name at runtime, so a renamed view id gives 0, findViewById
        // returns null and the next line throws.
        ImageView image = splash.findViewById(splash.getResources().getIdentifier("iv_splash", "id", splash.getPackageName()));
        assertNotNull(image.getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return splash;
    }

    /**
     * Clicks the view found by its string name, then idles the main looper so posted work such as
     * dismissals and activity starts runs before the caller asserts.
     */
    private static void click(LoginDialog dialog, String id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeingStoresTheFlagAndStartsTheGame() {
        SplashActivity splash = launch();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "btn_login_login");
        // The default is false, so this passes only if the click wrote the flag.
        assertEquals(true, SharedPreferenceUtil.getPreference(splash, "cs_is_game_argree", false));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clears the recorded latest dialog but not the preference. Without this, launch's null
        // check at 1800 ms would see the first dialog and fail.
        ShadowDialog.reset();
        SplashActivity second = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashLeftWithinItsTwoSecondsShowsNothingLater() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingAsksAgainAndThinkingItOverReturnsToTheConsent() {
        SplashActivity splash = launch();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        // The refusal path opens an AlertDialog whose positive button must carry the given label.
        click(dialog, "txt_login_register");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("取消授权", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button closes only the alert: the LoginDialog stays up, the flag stays
        // false and no activity starts.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(false, SharedPreferenceUtil.getPreference(splash, "cs_is_game_argree", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theLinksOpenTheirDocuments() {
        SplashActivity splash = launch();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        // Each row holds the view id to click, the expected "type" extra, and the prefix of the
        // text Agreement shows.
        String[][] expected = {{"txt_register_jq_protocol", "yhxy", "用户协议"}, {"txt_register_jq_private_protocol", "ysxy", "隐私政策"}};
        for (String[] doc : expected) {
            click(dialog, doc[0]);
            // getNextStartedActivity consumes started intents in order, so each loop pass reads
            // the intent from its own click.
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(Agreement.class.getName(), intent.getComponent().getClassName());
            assertEquals(doc[1], intent.getStringExtra("type"));
            Agreement agreement = Robolectric.buildActivity(Agreement.class, intent).setup().get();
            // Agreement's content view holds a container whose first child is the TextView
            // carrying the document text.
            ViewGroup scroll = (ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith(doc[2]));
        }
    }
}
