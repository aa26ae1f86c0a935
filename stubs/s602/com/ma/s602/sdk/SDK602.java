/*
 * One shared instance answers each call at once on the caller's thread: init reports initCode,
 * sign-in hands the registered user listener a random 32-hex-character token, and pay reports code
 * 5 or 7 by the paid flag. setUserListener must come before login or logout, or their listener
 * call throws NullPointerException.
 */
package com.ma.s602.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jsgame.master.utils.ConfigUtil;
import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6RealyNameResult;
import com.ma.s602.sdk.common.S6Result;
import com.ma.s602.sdk.common.S6RoleInfo;
import com.ma.s602.sdk.connector.IExitCallback;
import com.ma.s602.sdk.connector.IInitCallback;
import com.ma.s602.sdk.connector.IRealyNameListener;
import com.ma.s602.sdk.connector.IUserListener;
import com.ma.s602.sdk.entiy.PayResult;
import com.ma.s602.sdk.entiy.S6ChannelInfo;
import com.ma.s602.sdk.entiy.S6User;

import java.util.UUID;

/**
 * Stand-in for the 602 channel SDK, which cannot be had here. Sign-in succeeds with a fresh
 * session token; payment answers unpaid unless a test has called setPaid.
 */
public class SDK602 {
    public static final String TAG = "SDK602";
    private static final SDK602 instance = new SDK602();

    private IUserListener userListener;
    private boolean paid = false;
    private int initCode = 4;

    public static SDK602 getInstance() {
        return instance;
    }

    /** For tests only: how the next payments end. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** For tests only: the code the next inits answer, 4 being success. */
    public void setInitCode(int initCode) {
        this.initCode = initCode;
    }

    public S6ChannelInfo getChannelInfo(Context context) {
        String appId = ConfigUtil.getAppgameAppId(context);
        return new S6ChannelInfo(appId, appId);
    }

    public void onCreate(Activity activity, boolean landscape, IInitCallback callback) {
        callback.onFinished(new S6Result(initCode, initCode == 4 ? "init success" : "init failed"));
    }

    public void setUserListener(Activity activity, IUserListener listener) {
        userListener = listener;
    }

    public void login(Activity activity) {
        userListener.onLogin(0, new S6User(UUID.randomUUID().toString().replace("-", "")));
    }

    public void logout(Activity activity) {
        userListener.onLogout(16, "logout");
    }

    public void openRealNameVerCertified(Activity activity, IRealyNameListener listener) {
        listener.onResult(new S6RealyNameResult(0, "verified"));
    }

    public void pay(Activity activity, S6PayInfo info) {
        Log.i(TAG, "pay " + info.getS6OrderId() + " " + info.getProductPrice());
        info.getPayCallback().onFinished(paid ? new PayResult(5, "paid") : new PayResult(7, "unpaid"));
    }

    public void submitRoleInfo(Activity activity, S6RoleInfo info) {
        Log.i(TAG, "submitRoleInfo " + info.getSubmitType() + " " + info.getRoleId() + " " + info.getRoleLevel());
    }

    public void onExit(Activity activity, IExitCallback callback) {
        callback.onNoExiterProvide(null);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode);
    }
}
