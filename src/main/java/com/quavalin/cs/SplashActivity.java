package com.quavalin.cs;

import android.content.Intent;

import com.lib.jsmaster.sdk.JSMasterSplashActivity;

/**
 * The app's launcher: after the splash and the consent dialog, the game starts.
 */
public class SplashActivity extends JSMasterSplashActivity {
    @Override
    protected void onSplashFinish() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
