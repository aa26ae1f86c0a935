/*
 * Wraps one PlatformSDK instance, created in the constructor, and forwards the activity's
 * lifecycle callbacks and the game's SDK requests to it unchanged. SDK events come back through
 * sdkEventListener, which turns numeric event codes into callExternalInterface calls on the
 * EgretNativeAndroid instance and, on logout, also clears video through the activity. The
 * constructor must run before any forwarder, since only attachBaseContext checks platformSDK for
 * null.
 */
package com.quavalin.cs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

public class SDKManager {

    /**
     * Both references are set once in the constructor and are used only by the event listener.
     */
    private MainActivity mActivity = null;
    private EgretNativeAndroid mNativeAndroid = null;

    private PlatformSDK platformSDK = null;

    public SDKManager(MainActivity activity, EgretNativeAndroid nativeAndroid){

        mActivity = activity;
        mNativeAndroid = nativeAndroid;
        // sdkEventListener is a field initializer, so Java assigns it before this constructor body
        // runs, and the listener passed here is never null.
        platformSDK = new PlatformSDK(activity,nativeAndroid);
        platformSDK.setSdkCompletionListener(sdkEventListener);
    }
    protected void attachBaseContext(Context base){
        if(platformSDK != null){
            platformSDK.attachBaseContext(base);
        }
    }

    public void destroySDK(){
        platformSDK.destroySDK();
    }
    public void finish(){
        platformSDK.finish();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platformSDK.onActivityResult(requestCode,resultCode,data);
    }

    public void onBackPressed() {
        platformSDK.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        platformSDK.onConfigurationChanged(newConfig);
    }

    protected void onDestroy() {
        platformSDK.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        platformSDK.onNewIntent(intent);
    }

    protected void onPause() {
        platformSDK.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        platformSDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    protected void onRestart() {
        platformSDK.onRestart();
    }

    protected void onResume() {
        platformSDK.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        platformSDK.onSaveInstanceState(outState);
    }

    protected void onStart() {
        platformSDK.onStart();
    }

    protected void onStop() {
        platformSDK.onStop();
    }

    protected void onWindowFocusChanged(boolean hasWindowFocus) {
        platformSDK.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * The game requests below pass their arguments straight through; strings such as order,
     * infoParam and param are not parsed or checked here.
     */
    public void adjustEvent(String eventName){
        platformSDK.adjustEvent(eventName);
    }
    public void sdkLogin(){
        platformSDK.sdkLogin();
    }
    public void sdkLogout(){
        platformSDK.sdkLogout();
    }
    public void sdkPay(String order){
        platformSDK.sdkPay(order);
    }
    public void sdkShare(){
        platformSDK.sdkShare();
    }

    public void showQiYuDialog(){
        platformSDK.showQiYuDialog();
    }

    public void showCustomerService(){
        platformSDK.showCustomerService();
    }

    public void showUserCenter(){
        platformSDK.showUserCenter();
    }

    public void submitUserOnlineTime(int eventType, int time) {
        platformSDK.submitUserOnlineTime(eventType,time);
    }

    public void subUserInfo(String infoParam){
        platformSDK.subUserInfo(infoParam);
    }

    public void submitGiftCode(String param) {
        platformSDK.submitGiftCode(param);
    }

    BasePlatformSDK.OnSdkEventrListener sdkEventListener = new BasePlatformSDK.OnSdkEventrListener() {
        @Override
        public void onSdkEvent(int code, JSONObject param) {
            // Codes with no case here, such as 1, are ignored and make no call out.
            switch (code) {
                case 0:// 登录回调
                    // Codes 0 and 2 send param as JSON text, so they need a non-null param; codes
                    // 3 to 5 ignore it.
                    mNativeAndroid.callExternalInterface("onSdkLoginBack", param.toString());
                    break;
                case 2:
                    mNativeAndroid.callExternalInterface("noticeSubUserInfo", param.toString());
                    break;
                case 3:
                case 4:
                    // Codes 3 and 4 call removeVideo first, then notify logout, and run on into
                    // case 5, so each of them also sends onSdkShare with an empty argument.
                    mActivity.getVideoHelper().removeVideo();
                    mNativeAndroid.callExternalInterface("onSdkLogout", "");
                    // fall through
                case 5:
                    mNativeAndroid.callExternalInterface("onSdkShare", "");
                    break;
            }
        }
    };
}
