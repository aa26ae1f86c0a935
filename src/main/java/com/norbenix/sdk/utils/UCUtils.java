/*
 * Lazily created singleton that passes app launch, registration, logout and payment events to the
 * com.gism.b classes. initUCSdk must run first. It reads the app id and name from config, picks a
 * channel and initializes the library. Each reporting method then checks isUCSdk and does nothing
 * while it is false. paySuccess reads the order map stored by an earlier payOrderSuccessTrack
 * call.
 */
package com.norbenix.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.gism.b.a.e;
import com.gism.b.a_2;
import com.gism.b.b;
import com.gism.b.c;
import com.norbenix.sdk.application.Game668SdkApplication;

import java.util.Map;

public class UCUtils {

    /**
     * volatile is needed for the double-checked locking, so other threads see a fully built
     * instance.
     */
    private static volatile UCUtils ucUtils;
    /**
     * Set only when initUCSdk completes; it gates every event call.
     */
    private boolean isUCSdk = false;
    private Map<String, String> hashMap;

    public static UCUtils getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating one.
        if (ucUtils == null) {

            synchronized (UCUtils.class) {
                if (ucUtils == null) {
                    ucUtils = new UCUtils();
                }
            }
        }
        return ucUtils;
    }

    public void initUCSdk(Application application) {
        String ucAppid = Game668SdkApplication.s668wanconfig.getUcAppid();
        String ucAppName = Game668SdkApplication.s668wanconfig.getUcAppName();
        // The text "null" is treated the same as an empty id.
        if (TextUtils.isEmpty(ucAppid) || ("null").equals(ucAppid)) {
            Log.e("string", "提示：请检查UCapp_id是否添加 !");
        } else {
            if (TextUtils.isEmpty(ucAppName) || ("null").equals(ucAppName)) {
                Log.e("string", "提示：UC请检查应用key是否为空! ");
            } else {
                String channelByFile = CommUtils.getChannelByFile(application);
                // An empty channel falls back to a fixed default name.
                if (TextUtils.isEmpty(channelByFile)) {
                    channelByFile = "shouyoufl";
                }
                c.a(a_2.a(application).a(ucAppid).b(ucAppName).c("" + channelByFile).a());
                // Set after the init call returns, so if that call throws, reporting stays off.
                isUCSdk = true;
                Log.e("string", "UC01= " + ucAppid);
                Log.e("string", "UC02= " + ucAppName);
            }
        }
    }

    public void onLaunchApp(Activity activity) {
        if (isUCSdk) {
            Log.e("string", "onLaunchApp ");
            c.b();
        }
    }

    public void loginSuccess(String userId) {
        // Only logs; no event is sent, whether or not the SDK was initialized.
        Log.e("string", "UC登录不上报");
    }

    public void registerSuccess(String userId) {
        if (isUCSdk) {
            // The "" + concatenation turns a null userId into the text "null".
            c.a(((e.a_2) b.a().a(true).a("accountId", "" + userId)).a("mobile").b());
            Log.e("string", "accountId注册=" + userId);
        }
    }

    public void loginOutSuccess() {
        if(isUCSdk){
            c.a();
            Log.e("string", "ucloginOutSuccess");
        }
    }

    public void payOrderSuccessTrack(Map<String,String> objectHashMap) {
         // Keeps the caller's map reference, so later changes to that map show up in paySuccess.
         hashMap = objectHashMap;
    }

    public void paySuccess(String payType) {
        if (isUCSdk) {
            // Stays 0 when total_fee is absent or not numeric, because the parse exception is
            // swallowed.
            float money=0;
            try {
                // Scaled down by 100, e.g. "1990" gives 19.9f.
                money =Float.parseFloat(hashMap.get("total_fee"))/100f;
            } catch (Exception e1) {
            }
            // A missing game_sn is sent as the text "null" because of the concatenation.
            c.a(b.b().a(true).a(money).a(""+hashMap.get("game_sn")).a(1).b(payType).b());
            Log.e("string", "ucpayhashMap="+hashMap+"-----支付方式："+payType+"-----支付金额："+money);
        }

    }
}
