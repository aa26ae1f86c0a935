/*
 * Bridges an Egret native Android game to the JSMaster platform SDK. It sets the SDK up on
 * construction, passes activity lifecycle calls on to it, and turns JSON strings from the game
 * into the SDK's role-report and payment objects. Login, logout and account-switch results come
 * back through SDK callbacks. Those callbacks update the shared isLogin and username state and
 * report to the game through mSdkEventListener as numbered events. subUserInfo and sdkPay copy
 * username into their user info, so they carry the account from the last successful login or
 * switch, and sdkPay proceeds only while isLogin is set.
 */
package com.quavalin.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jsgame.master.callback.JSMasterCallBack;
import com.jsgame.master.callback.JSMasterQuitCallBack;
import com.jsgame.master.contacts.JSMasterGameAction;
import com.jsgame.master.entity.JSMasterErrorInfo;
import com.jsgame.master.entity.pay.JSMasterCpPayInfo;
import com.jsgame.master.entity.user.JSMasterCpUserInfo;
import com.jsgame.master.entity.user.JSMasterGotUserInfo;
import com.jsgame.master.entity.user.JSMasterPlatformSubUserInfo;
import com.jsgame.master.utils.ConfigUtil;
import com.lib.jsmaster.sdk.JSMasterSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK extends BasePlatformSDK {

    /**第三方SDK实例*/
    private JSMasterSDK masterSDK;
    private TextView tvDesc;
    /**
     * Account name from the latest successful login or switch callback. It is null until the first
     * of those, and logout does not clear it. Both role reports and pay requests copy it into
     * their user info.
     */
    private String username;
    /**
     * Age reported by the SDK at login; it is sent to the game in the login event and is not
     * refreshed by an account switch.
     */
    private int age;

    /**
     * Java runs the base constructor first, then the field initializers that create switchCallback
     * and loginCallBack, and only then this body. So both callbacks already exist when _sdkInit
     * registers the switch listener.
     */
    public PlatformSDK(Activity context, EgretNativeAndroid android){
        super(context,android);
        channelName = "9377";
        _sdkInit();
    }

    @Override
    protected void _sdkInit() {

        /**
         *  此处初始化SDK，并注册浮标切换账号的回调 switchCallback
         */
        masterSDK = JSMasterSDK.getInstance();
        // masterSDK is given the activity and told of its creation before the switch-account
        // listener is attached.
        masterSDK.initGameActivity(mContext);
        masterSDK.onCreate(mContext);

        masterSDK.setFloatViewSwitchAccountListener(mContext,switchCallback);
    }

    @Override
    public void subUserInfo(String msg) {
        /**
         *  要求JSON：
         * {
         * "power":"50",//角色战斗力
         * "professionId":"120",//角色职业id
         * "profession":"大剑",//角色职业名称
         * "guildName":"示例公会",//公会名称
         * "guildTitleId":"5",//公会职位id
         * "guildTitleName":"会长",//公会职位名称
         * "gender":"女",//角色性别
         * "roleName":"示例角色",
         * "roleId":"role0001",
         * "gameLv":"1",//角色等级
         * "zoneId":"zone01",//区服id
         * "zoneName":"34服",//区服名称
         * "roleCTime":"1524626313",//角色创建时间
         * "vipLv":"0",//vip等级
         * "action":"0",//功能行为（JSMasterGameAction 的序号）
         * "firstRechargeAmount":"60",//第一次充值金额
         * "totalRechargeAmount":"120",//历史总累计充值金额
         * "nowTime":"1534353403",//时间戳（下面的签名串会使用到）
         * "friendRoleIDList":[],//好友的roleid列表
         * }
         *
         * 作为参数传进来
         * */
        JSMasterPlatformSubUserInfo info;
        Log.e("subUserInfo接口调用 msg", msg);
        try {

            // A missing key, or a value that cannot be read as the requested type, raises
            // JSONException, and the whole report is dropped after logging. Numbers given as
            // quoted strings, as in the sample above, are still accepted by getInt.
            JSONObject data = new JSONObject(msg);
            int power = data.getInt("power");
            int professionId = data.getInt("professionId");
            String profession = data.getString("profession");
            String guildName = data.getString("guildName");
            int guildTitleId = data.getInt("guildTitleId");
            String guildTitleName = data.getString("guildTitleName");
            String gender = data.getString("gender");
            String roleName = data.getString("roleName");
            String roleId = data.getString("roleId");
            int gameLevel = data.getInt("gameLv");
            String zoneId = data.getString("zoneId");
            String zoneName = data.getString("zoneName");
            int roleCTime = data.getInt("roleCTime");
            int vipLevel = data.getInt("vipLv");
            int action = data.getInt("action");
            int firstRechargeAmount = data.getInt("firstRechargeAmount");
            int totalRechargeAmount = data.getInt("totalRechargeAmount");
            int nowTime = data.getInt("nowTime");


            // zoneId is a String and comes first, so every following int is appended as decimal
            // text rather than summed, with no separators. For the sample values the input is
            // "zone01" + "role0001" + "1" + "0" + "50" + "60" + "120" + "1524626313" +
            // "1534353403", followed by the key suffix. The same nowTime is passed as the CP
            // timestamp below, so the signed time and the sent time match.
            String cpSign = utils.md5(zoneId + roleId + gameLevel + vipLevel + power
                    + firstRechargeAmount + totalRechargeAmount + roleCTime
                    + nowTime + "#YOUR_CP_SIGN_KEY");

            //好友映射列表
            ArrayList<Map<String, Object>> friendsList = new ArrayList<Map<String, Object>>();
            // friendRoleIDList must be present even when empty, and an empty array gives an empty
            // list. Each entry's text becomes a roleid, and every friend gets the same fixed
            // intimacy, relation id and relation name.
            JSONArray jsonArray = data.getJSONArray("friendRoleIDList");
            for(int j = 0; j < jsonArray.length(); j++){
                String name = jsonArray.get(j).toString();

                Map<String, Object> friendMap = new HashMap<String, Object>();
                friendMap.put("roleid", name);
                friendMap.put("intimacy", 0);
                friendMap.put("nexusid",6);
                friendMap.put("nexusname","爱慕");

                friendsList.add(friendMap);
            }


            JSMasterPlatformSubUserInfo.Builder builder = new JSMasterPlatformSubUserInfo.Builder();
            // Guild id and balance are fixed at 0 and "0". Level, VIP level and recharge amounts
            // are turned back into strings, while power, profession and guild-title ids and the
            // times stay ints.
            builder.setPower(power)
                    .setProfessionId(professionId)
                    .setProfession(profession)
                    .setGuildName(guildName)
                    .setGuildId(0)
                    .setGuildTitleId(guildTitleId)
                    .setGuildTitleName(guildTitleName)
                    .setGender(gender)
                    .setUserName(username)
                    .setRoleName(roleName)
                    .setRoleId(roleId)
                    .setGameLevel(gameLevel + "")
                    .setZoneId(zoneId)
                    .setZoneName(zoneName)
                    .setBalance("0")
                    .setFirstRechargeAmount(firstRechargeAmount + "")
                    .setTotalRechargeAmount(totalRechargeAmount + "")
                    .setCpSign(cpSign)
                    .setCpTimestamp(nowTime)
                    .setRoleCTime(roleCTime)
                    .setVipLevel(vipLevel + "");
            builder.setFriendsList(friendsList);
            info = builder.build();

            // action is the position of a JSMasterGameAction constant, so values()[action] picks
            // it directly. A number outside the enum's range throws
            // ArrayIndexOutOfBoundsException, which the JSONException handler below does not
            // catch. finish() sends action values to the game in this same ordinal form.
            masterSDK.submitUserInfo(mContext,JSMasterGameAction.values()[action],info);


            Log.e("subUserInfo Success====", "subUserInfo接口调用成功");

        } catch (JSONException e) {
            Log.e("subUserInfo JsonError==",e.getMessage());
        }
    }

    @Override
    public void sdkPay(String msg) {
        // isLogin becomes true only on a successful login or account switch, and false again on
        // logout, so no pay request is built without a logged-in user.
        if (!isLogin) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
            return;
        }
        /*
         * 传过来的msg 转换成JSONObject
         * 需要参数：
         * 角色名称：roleName,
         * 角色id：roleId,
         * 角色等级：gameLevel,
         * vip等级：vipLevel,
         * 区服id：zoneId,
         * 区服名称：zoneName,
         * 充值金额：amount,
         * 项目活动充值比率ratio：ratio,
         * 商品的数量count：count,
         * 产品名称（含数量）：productName,
         * 产品的ID：productId,
         * 产品名称：productNameNoCount,
         * 应用数据：extraData
         * */

        try {
            // Every listed key must be present, including extraData; otherwise the pay request is
            // never sent.
            JSONObject data = new JSONObject(msg);
            JSMasterCpPayInfo payInfo = new JSMasterCpPayInfo();
            JSMasterCpUserInfo.Builder cpInfoBuilder = new JSMasterCpUserInfo.Builder();

            String roleName = data.getString("roleName");
            String roleId = data.getString("roleId");
            String gameLevel = data.getString("gameLevel");
            String vipLevel = data.getString("vipLevel");
            String zoneId = data.getString("zoneId");
            String zoneName = data.getString("zoneName");
            // amount is passed on as a string, while ratio and count must parse as ints or the
            // whole payment is dropped with only a log line.
            String amount = data.getString("amount");
            int ratio = data.getInt("ratio");
            int count = data.getInt("count");
            String productName = data.getString("productName");
            String productId = data.getString("productId");
            String productNameNoCount = data.getString("productNameNoCount");
            String extraData = data.getString("extraData");


            //用户角色信息
            cpInfoBuilder.setRoleName(roleName).setRoleId(roleId).setUserName(username)
                    .setGameLevel(gameLevel).setVipLevel(vipLevel).setZoneId(zoneId)
                    .setZoneName(zoneName).setBalance("0");
            payInfo.setCpUserInfo(cpInfoBuilder.build());

            payInfo.setAmount(amount);
            payInfo.setRatio(ratio);
            payInfo.setProductName(productName);
            payInfo.setProductId(productId);
            // App name and terminal id are fixed strings. Zone id and name are set on payInfo as
            // well as inside the user info.
            payInfo.setAppName("纯白地平线");
            payInfo.setZoneId(zoneId);
            payInfo.setZoneName(zoneName);
            payInfo.setTerminalId("xj");
            payInfo.setExtraData(extraData);
            payInfo.setProductNameNoCount(productNameNoCount);
            payInfo.setCount(count);

            /**第三方SDK支付API*/
            masterSDK.doPayBySDK(mContext, payInfo, new JSMasterCallBack<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                }

                @Override
                public void onFailed(JSMasterErrorInfo mErrorInfo) {
                    Log.e("支付失败，取消支付", "MainActivity");
                    Toast.makeText(mContext, "支付失败:" + mErrorInfo.getErrorMsg(),
                            Toast.LENGTH_LONG).show();
                }
            });

        } catch (JSONException e) {
            Log.e("sdkPay JsonError==", e.getMessage());
        }
    }



    @Override
    public void onBackPressed() {

        // The SDK reports whether it has its own quit screen. If it does, its quit callback closes
        // the game and cancel leaves it running; otherwise a confirmation dialog plays the same
        // role.
        if (masterSDK.hadPlatformQuitUI()) {

            /**第三方sdk退出界面*/
            masterSDK.quit(mContext, new JSMasterQuitCallBack() {
                        @Override
                        public void quit() {
                            //退出游戏操作
                            masterSDK.destroySDK(mContext);
                            mContext.finish();
                        }

                        @Override
                        public void cancel() {
                        }
                    }
            );
        } else {
            Toast.makeText(mContext, "使用游戏的退出UI", Toast.LENGTH_LONG).show();
            new AlertDialog.Builder(mContext).
                    setTitle("确认退出游戏？").
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //退出游戏操作
                            masterSDK.destroySDK(mContext);
                            mContext.finish();

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        }

    }

    @Override
    public void finish() {
        try {
            JSONObject sdkJsonObject = new JSONObject();
            sdkJsonObject.put("action", JSMasterGameAction.ROLE_LOGOUT.ordinal());
            mNativeAndroid.callExternalInterface("noticeSubUserInfo",sdkJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroySDK() {
        /*销毁SDK，释放资源*/
        masterSDK.destroySDK(mContext);
    }

    /**
     * This hook and the lifecycle hooks after it each pass the event to masterSDK along with the
     * activity, adding no logic of their own. onWindowFocusChanged is the one call that does not
     * pass the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        masterSDK.onActivityResult(mContext, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        masterSDK.onConfigurationChanged(mContext, newConfig);
    }

    @Override
    protected void onDestroy() {
        masterSDK.onDestroy(mContext);
    }

    @Override
    public void onNewIntent(Intent intent) {
        masterSDK.onNewIntent(mContext, intent);
    }

    @Override
    protected void onPause() {
        masterSDK.onPause(mContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        masterSDK.onRequestPermissionsResult(mContext, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        masterSDK.onRestart(mContext);
    }

    @Override
    protected void onResume() {
        masterSDK.onResume(mContext);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        masterSDK.onSaveInstanceState(mContext, outState);
    }

    @Override
    protected void onStart() {
        masterSDK.onStart(mContext);
    }

    @Override
    protected void onStop() {
        masterSDK.onStop(mContext);
    }

    @Override
    protected void onWindowFocusChanged(boolean hasFocus) {
        masterSDK.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void sdkLogin() {
        /**第三方sdk登录，使用loginCallBack接收sdk通知的回调参数和错误信息*/
        masterSDK.login(mContext, loginCallBack);
    }

    @Override
    public void sdkLogout() {
        /**第三方SDK注销*/
        masterSDK.logout(mContext, new JSMasterCallBack<String>() {
            @Override
            public void onSuccess(String msg) {
                Toast.makeText(mContext, "注销成功", Toast.LENGTH_LONG)
                        .show();
                // A logged-out user can no longer pay.
                isLogin = false;

                if(mSdkEventListener != null){
                    // 3：注销成功
                    mSdkEventListener.onSdkEvent(3,null);
                }
            }

            @Override
            public void onFailed(JSMasterErrorInfo mErrorInfo) {
                Toast.makeText(mContext, "注销失败", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * The listener may stay null; the login, logout and switch callbacks check it before
     * dispatching.
     */
    public void setSdkCompletionListener(BasePlatformSDK.OnSdkEventrListener sdkEventListener) {
        mSdkEventListener = sdkEventListener;
    }

    @Override
    public void submitGiftCode(String msg) {
        /* 第三方的接口 */
        masterSDK.submitGiftCode(mContext, msg);
    }

    @Override
    public void submitUserOnlineTime(int onlineTime, int totalOnlineTime) {
        /* 第三方的接口，提交在线时长 */
        masterSDK.submitUserOnlineTime(mContext, onlineTime, totalOnlineTime);
    }

    /**
     * 浮标切换账号的回调
     */
    private JSMasterCallBack<JSMasterGotUserInfo> switchCallback = new JSMasterCallBack<JSMasterGotUserInfo>() {
        @Override
        public void onSuccess(JSMasterGotUserInfo userInfo) {
            // The switched-to account is the one later role and pay submissions carry.
            isLogin = true;
            // Unlike loginCallBack, this sends no login-result event 0 and does not update age;
            // the game gets only the role-report request.
            username = userInfo.getUserName();

            try{
                JSONObject sdkJsonObject = new JSONObject();
                sdkJsonObject.put("action", JSMasterGameAction.LOGIN.ordinal());
                // 2：通知提交角色信息
                if(mSdkEventListener != null){
                    mSdkEventListener.onSdkEvent(2,sdkJsonObject);
                }

            }catch (JSONException e){}

        }

        @Override
        public void onFailed(JSMasterErrorInfo errorInfo) {
            // Only this error code is reported as an account exit, which also ends the login;
            // other switch failures are ignored.
            if(errorInfo.getErrorCode() == -1000103){
                isLogin = false;
                if(mSdkEventListener != null){
                    // 4：账号退出
                    mSdkEventListener.onSdkEvent(4,null);
                }
            }
        }
    };

    /**
     * 游戏登录的回调
     */
    private JSMasterCallBack<JSMasterGotUserInfo> loginCallBack = new JSMasterCallBack<JSMasterGotUserInfo>() {

        @Override
        public void onSuccess(JSMasterGotUserInfo gotUserInfo) {
            // isLogin and username are set even when no listener is registered, so payments can go
            // through although the game hears nothing.
            isLogin = true;
            username = gotUserInfo.getUserName();
            // The channelName sent in the event is the app id read through ConfigUtil, not the
            // channelName field set in the constructor.
            String appgameAppId = ConfigUtil.getAppgameAppId(mContext);
            age = gotUserInfo.getAge();

            JSONObject msg;
            if(mSdkEventListener != null){

                try {
                    msg = new JSONObject();
                    msg.put("isOk",true);
                    msg.put("channelName",appgameAppId);
                    msg.put("token",gotUserInfo.getToken());
                    msg.put("userName",username);
                    msg.put("age",age);

                    // 0：登录结果
                    mSdkEventListener.onSdkEvent(0, msg);

                    JSONObject sdkJsonObject = new JSONObject();
                    sdkJsonObject.put("action", JSMasterGameAction.LOGIN.ordinal());
                    // 2：通知提交角色信息
                    mSdkEventListener.onSdkEvent(2, sdkJsonObject);

                } catch (JSONException e) {

                }
            }

        }

        @Override
        public void onFailed(JSMasterErrorInfo errorInfo) {
            int errorCode = errorInfo.getErrorCode();

            /*该错误码时通知账号退出*/
            if(errorCode == -1000103){
                if(mSdkEventListener != null){
                    mSdkEventListener.onSdkEvent(4,null);
                }
            }

            // Every login failure, including the account-exit code, shows the SDK's message and
            // clears isLogin.
            Toast.makeText(mContext, errorInfo.getErrorMsg(), Toast.LENGTH_LONG).show();
            isLogin = false;

            JSONObject msg;
            if(mSdkEventListener != null){

                // The failure event carries isOk false and the numeric errcode in place of the
                // token, user name and age.
                msg = new JSONObject();
                try {
                    String appgameAppId = ConfigUtil.getAppgameAppId(mContext);

                    msg.put("isOk",false);
                    msg.put("channelName",appgameAppId);
                    msg.put("errcode",errorCode);

                    mSdkEventListener.onSdkEvent(0, msg);
                } catch (JSONException e) {
                }
            }

        }
    };

}
