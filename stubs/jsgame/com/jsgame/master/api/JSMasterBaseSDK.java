package com.jsgame.master.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.jsgame.master.callback.JSMasterCallBack;
import com.jsgame.master.callback.JSMasterQuitCallBack;
import com.jsgame.master.contacts.JSMasterGameAction;
import com.jsgame.master.entity.JSMasterConfig;
import com.jsgame.master.entity.pay.JSMasterCpPayInfo;
import com.jsgame.master.entity.pay.JSMasterGotPayInfo;
import com.jsgame.master.entity.user.JSMasterGotUserInfo;
import com.jsgame.master.entity.user.JSMasterPlatformSubUserInfo;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had
 * here. It keeps the activity and the callbacks, answers user and order look-ups locally, and logs
 * what it is told.
 */
public abstract class JSMasterBaseSDK {
    public static final String TAG = "JSMasterBaseSDK";

    public JSMasterConfig masterConfig;
    protected Activity mActivity;
    protected JSMasterCallBack<JSMasterGotUserInfo> loginCallBack;
    protected JSMasterCallBack<Bundle> payCallBack;

    public abstract boolean hadPlatformQuitUI();

    public abstract String[] getConfigKeys();

    public abstract String getChannelName();

    public abstract String getUsername();

    public abstract String getPlatformVersion();

    public abstract void quit(Context context, JSMasterQuitCallBack quitCallBack);

    public void initApplication(Application application, JSMasterConfig config) {
        masterConfig = config;
    }

    public void initGameActivity(Activity activity) {
        mActivity = activity;
    }

    public void setFloatViewSwitchAccountListener(Context context, JSMasterCallBack<JSMasterGotUserInfo> switchCallBack) {
    }

    public void login(Context context, JSMasterCallBack<JSMasterGotUserInfo> loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void logout(Context context, JSMasterCallBack<String> callBack) {
    }

    public void doPayBySDK(Context context, JSMasterCpPayInfo payInfo, JSMasterCallBack<Bundle> payCallBack) {
        this.payCallBack = payCallBack;
    }

    /** The service answers a session token with its user: here one named after the token. */
    protected void onGotUserInfo(Activity activity, String channel, Map<String, String> info, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        String token = info.get("session_token");
        callBack.onSuccess(new JSMasterGotUserInfo("u" + token.substring(0, 8), token));
    }

    /** The service answers a pay request with a new order id. */
    protected void onGotOrderInfo(Context context, String channel, String token, JSMasterCpPayInfo payInfo, Map<String, Object> userInfo, JSMasterCallBack<JSMasterGotPayInfo> callBack) {
        callBack.onSuccess(new JSMasterGotPayInfo(UUID.randomUUID().toString().replace("-", "")));
    }

    public void submitUserInfo(Context context, JSMasterGameAction action, JSMasterPlatformSubUserInfo userInfo) {
        Log.i(TAG, "submitUserInfo " + action + " " + userInfo.getRoleId() + " " + userInfo.getCpSign());
    }

    public void submitGiftCode(Context context, String code) {
        Log.i(TAG, "submitGiftCode " + code);
    }

    public void submitUserOnlineTime(Context context, int onlineTime, int totalOnlineTime) {
        Log.i(TAG, "submitUserOnlineTime " + onlineTime + " " + totalOnlineTime);
    }

    public void destroySDK(Context context) {
        Log.i(TAG, "destroySDK");
    }

    /** The channel's own SDK takes these; the base keeps nothing of them. */
    public void onCreate(Context context) {
    }

    public void onStart(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged " + hasFocus);
    }
}
