/*
 * Application class that only runs S6Application's startup.
 */
package com.lib.jsmaster.sdk;

import com.ma.s602.sdk.app.S6Application;

public class JSMasterApplication extends S6Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
