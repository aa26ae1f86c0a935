/*
 * Configures the JSMaster SDK when the process starts: landscape off, debug mode from
 * BuildConfig.DEBUG, authorization dialog off, then initializes it with this application.
 */
package com.quavalin.cs;

import com.jsgame.master.entity.JSMasterConfig;
import com.lib.jsmaster.sdk.JSMasterApplication;
import com.lib.jsmaster.sdk.JSMasterSDK;

public class CBApplication extends JSMasterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        JSMasterConfig config = new JSMasterConfig();
        config.setLandscape(false);
        config.setDebug(BuildConfig.DEBUG);
        config.setOpenAccredit(false);//不使用授权框
        JSMasterSDK.getInstance().initApplication(this, config);
    }
}
