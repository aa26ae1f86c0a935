/*
 * Base class for platform SDK integrations, holding the hosting Activity, the Egret native bridge,
 * a login flag, a channel name and an event listener. Every SDK action (login, pay, share, user
 * info, gift codes) and every Activity lifecycle hook here is an empty method, so calling one
 * through this class does nothing until a subclass overrides it. The constructor only stores its
 * two references and does not call _sdkInit.
 */
package com.quavalin.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

public class BasePlatformSDK {

    protected Activity mContext                 = null;             // 当前上下文Activity引用
    /**
     * Boxed Boolean that starts false; nothing in this class changes it.
     */
    protected Boolean isLogin                   = false;
    protected EgretNativeAndroid mNativeAndroid = null;

    /**
     * Starts as an empty string rather than null, so reading it before assignment is safe for
     * string operations.
     */
    protected String channelName = "";

    /**
     * Callback that receives an integer event code together with a JSON payload.
     */
    public interface OnSdkEventrListener {
        public void onSdkEvent(int what, JSONObject data);
    }

    /**
     * Holds no listener (null) until one is assigned, so callers must check it before calling
     * onSdkEvent.
     */
    protected OnSdkEventrListener mSdkEventListener;

    /**
     * Only stores the references; SDK setup in _sdkInit is left for a subclass to invoke.
     */
    public BasePlatformSDK(Activity context, EgretNativeAndroid nativeAndroid) {
        mContext = context;
        mNativeAndroid = nativeAndroid;
    }

    /**
     * Empty hook for a subclass's SDK setup, run from subclass code at whatever point that SDK
     * needs.
     */
    protected void _sdkInit() {
    }

    public void adjustEvent(String data) {
    }

    // region sdk
    public void sdkLogin() {
    }

    public void sdkLogout() {
    }

    public void switchAccount() {
    }

    // sdk支付
    public void sdkPay(String data) {
    }

    public void sdkShare() {
    }

    public void showCustomerService() {
    }

    // 提交用户服务器id，角色id，角色名称给sdk
    public void subUserInfo(String data) {
    }

    // 提交在线时长给sdk
    public void submitUserOnlineTime(int onlineTime, int onlineType) {
    }

    // 聊天面板
    public void showQiYuDialog() {
    }

    // 启动平台个人中心
    public void showUserCenter() {
    }

    public void submitGiftCode(String imcode) {
    }

    // endregion

    public void destroySDK() {
    }

    // region activty 生命周期函数群
    protected void attachBaseContext(Context baseContext) {
    }
    protected void onPause() {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    protected void onStop() {
    }

    protected void onStart() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void finish() {
    }
    // endregion

}
