package com.jsgame.master.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public abstract class JSMasterActivity extends Activity {
    /** Runs before the splash shows; nothing to do by default. */
    protected void onSplashBefore(Context context, Bundle savedInstanceState) {
    }

    /** The splash (and, on first launch, the consent dialog) is done: the game starts here. */
    protected abstract void onSplashFinish();
}
