/*
 * Starts MainActivity against the local test server, sends script calls to the native side with
 * callFromScript, and checks what reaches the channel SDK (SDK602's log), the base SDK
 * (JSMasterBaseSDK's log), the script (scriptCalls) and the toasts. SDK602 is a singleton, so each
 * test here that changes its paid flag or init code restores it in a finally block before later
 * tests run.
 */
package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
import static org.egret.egretnativeandroid.EgretNativeAndroid.callFromScript;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jsgame.master.api.JSMasterBaseSDK;
import com.ma.s602.sdk.SDK602;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * A role template: %s is the role id and %d the action, filled by String.format.
     */
    private static final String ROLE = "{\"power\":\"50\",\"professionId\":\"120\",\"profession\":\"大剑\",\"guildName\":\"g\","
            + "\"guildTitleId\":\"5\",\"guildTitleName\":\"会长\",\"gender\":\"女\",\"roleName\":\"r\",\"roleId\":\"%s\",\"gameLv\":\"1\","
            + "\"zoneId\":\"zone01\",\"zoneName\":\"34服\",\"roleCTime\":\"1524626313\",\"vipLv\":\"0\",\"action\":\"%d\","
            + "\"firstRechargeAmount\":\"60\",\"totalRechargeAmount\":\"120\",\"nowTime\":\"1534353403\",\"friendRoleIDList\":[\"f1\"]}";
    private static final String ORDER = "{\"roleName\":\"r\",\"roleId\":\"role0001\",\"gameLevel\":\"1\",\"vipLevel\":\"0\",\"zoneId\":\"zone01\","
            + "\"zoneName\":\"34服\",\"amount\":\"6.99\",\"ratio\":10,\"count\":1,\"productName\":\"60钻石\",\"productId\":\"p60\","
            + "\"productNameNoCount\":\"钻石\",\"extraData\":\"x\"}";

    @Test
    public void loginThenPayAnswersUnpaidUnlessTheChannelPaid() throws Exception {
        try (Server server = new Server()) {
            startRunningGame(server);
            callFromScript("sdkPay", ORDER);
            // Paying before login is refused locally with a please-log-in-first toast and never
            // reaches the channel.
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertTrue(logged(SDK602.TAG, "pay").isEmpty());

            callFromScript("sdkLogin", "");
            JSONObject login = JSON.parseObject(scriptCalls("onSdkLoginBack").get(0));
            assertTrue(login.getBooleanValue("isOk"));
            assertEquals("9377", login.getString("channelName"));
            // The token is 32 characters and the user name is u plus its first eight.
            assertEquals(32, login.getString("token").length());
            assertEquals("u" + login.getString("token").substring(0, 8), login.getString("userName"));
            assertEquals(24, login.getIntValue("age"));
            assertEquals("{\"action\":0}", scriptCalls("noticeSubUserInfo").get(0));

            callFromScript("sdkPay", ORDER);
            // With the channel left unpaid, a pay-failed toast names unpaid; the channel's pay log
            // ends in 6 for the order's 6.99 amount.
            assertEquals("支付失败:unpaid", ShadowToast.getTextOfLatestToast());
            assertTrue(logged(SDK602.TAG, "pay").get(0).endsWith(" 6"));
            ShadowToast.reset();
            SDK602.getInstance().setPaid(true);
            try {
                callFromScript("sdkPay", ORDER);
            } finally {
                SDK602.getInstance().setPaid(false);
            }
            assertEquals(2, logged(SDK602.TAG, "pay").size());
            // A paid channel logs a second pay and shows no toast, toasts having been reset just
            // before.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aLoginWaitingForInitGetsOneOutcome() throws Exception {
        try (Server server = new Server()) {
            // With init code 3 the login waits on init; the finally puts 4 back.
            SDK602.getInstance().setInitCode(3);
            try {
                startRunningGame(server);
                callFromScript("sdkLogin", "");
            } finally {
                SDK602.getInstance().setInitCode(4);
            }
            assertEquals(1, scriptCalls("onSdkLoginBack").size());
            // The waiting login gets exactly one answer, errcode -100103, and a later login with
            // init code 4 succeeds.
            assertEquals(-100103, JSON.parseObject(last("onSdkLoginBack")).getIntValue("errcode"));
            callFromScript("sdkLogin", "");
            assertEquals(2, scriptCalls("onSdkLoginBack").size());
            assertTrue(JSON.parseObject(last("onSdkLoginBack")).getBooleanValue("isOk"));
        }
    }

    @Test
    public void roleInfoIsSubmittedWithItsSignForTheThreeActions() throws Exception {
        try (Server server = new Server()) {
            startRunningGame(server);
            // Actions 0 to 3 for role0001, then role id 0, then a role with only its id.
            for (int action = 0; action < 4; action++) {
                callFromScript("sunUserInfo", String.format(ROLE, "role0001", action));
            }
            callFromScript("sunUserInfo", String.format(ROLE, "0", 0));
            callFromScript("sunUserInfo", "{\"roleId\":\"role0002\"}");
            List<String> roles = logged(SDK602.TAG, "submitRoleInfo");
            // Only three of the six calls reach the channel, logged as LOGIN_GAME, CREATE_ROLE and
            // UPLEVEL_ROLE for role0001.
            assertEquals(java.util.Arrays.asList("LOGIN_GAME role0001 1", "CREATE_ROLE role0001 1", "UPLEVEL_ROLE role0001 1"), roles);
            List<String> submitted = logged(JSMasterBaseSDK.TAG, "submitUserInfo");
            assertEquals(5, submitted.size());
            // Five reach the base SDK; the first carries an MD5 sign over the role's zone, id,
            // level, vip level, power, recharge amounts and times, followed by the sign key.
            assertEquals("LOGIN role0001 " + utils.md5("zone01role000110506012015246263131534353403#YOUR_CP_SIGN_KEY"), submitted.get(0));
        }
    }

    @Test
    public void logoutTellsScriptAndGiftCodesAndOnlineTimeReachTheSdk() throws Exception {
        try (Server server = new Server()) {
            startRunningGame(server);
            callFromScript("sdkLogin", "");
            callFromScript("sdkLogout", "");
            assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
            // Logout sends an empty payload to both onSdkLogout and onSdkShare, each once.
            assertEquals(java.util.Arrays.asList(""), scriptCalls("onSdkLogout"));
            assertEquals(java.util.Arrays.asList(""), scriptCalls("onSdkShare"));
            callFromScript("submitGiftCode", "GIFT1");
            assertEquals("GIFT1", logged(JSMasterBaseSDK.TAG, "submitGiftCode").get(0));
            callFromScript("submitUserOnlineTime", "{\"userOnlineTime\":10,\"totalOnlineTime\":100}");
            callFromScript("submitUserOnlineTime", "{\"userOnlineTime\":10}");
            // Only the online-time call with both fields is forwarded, as 10 100.
            assertEquals(java.util.Arrays.asList("10 100"), logged(JSMasterBaseSDK.TAG, "submitUserOnlineTime"));
        }
    }

    @Test
    public void theBackKeyAndSdkQuitEndTheGameThroughTheChannelExit() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(activity.isFinishing());
            // The back key is consumed and finishes the activity through the channel exit,
            // destroying the SDK once.
            assertEquals(1, logged(JSMasterBaseSDK.TAG, "destroySDK").size());
            activity = startRunningGame(server);
            callFromScript("sdkQuit", "");
            assertTrue(activity.isFinishing());
            // sdkQuit on a fresh activity does the same, so the destroy count reaches two.
            assertEquals(2, logged(JSMasterBaseSDK.TAG, "destroySDK").size());
        }
    }

    @Test
    public void featuresThisChannelLacksDoNothing() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            int logs = ShadowLog.getLogs().size();
            for (String name : new String[] {"adjustEvent", "showUserCenter", "showCustomerService", "sdkShare", "openQYService"}) {
                callFromScript(name, "x");
            }
            // None of the five calls adds a log line, a toast or a started activity.
            assertEquals(logs, ShadowLog.getLogs().size());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
