/*
 * Connects the JSMasterBaseSDK game framework to the SDK602 library as channel "602v2".
 * initGameActivity reads the channel info, and later login and payment requests take the game id
 * from it, so it must run before either. onCreate starts the asynchronous init and registers one
 * user listener, whose onLogin and onLogout turn SDK602 result codes into calls on the framework's
 * login, logout and switch-account callbacks. login, logout and pay only start SDK602 operations,
 * and their results come back through listeners. inited and loginPending let a login made before
 * init finishes wait for init. Role events, lifecycle calls and quit are forwarded to SDK602 with
 * the stored activity.
 */
package com.lib.jsmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jsgame.master.api.JSMasterBaseSDK;
import com.jsgame.master.callback.JSMasterCallBack;
import com.jsgame.master.callback.JSMasterQuitCallBack;
import com.jsgame.master.contacts.JSMasterGameAction;
import com.jsgame.master.entity.JSMasterErrorInfo;
import com.jsgame.master.entity.pay.JSMasterCpPayInfo;
import com.jsgame.master.entity.pay.JSMasterGotPayInfo;
import com.jsgame.master.entity.user.JSMasterGotUserInfo;
import com.jsgame.master.entity.user.JSMasterPlatformSubUserInfo;
import com.jsgame.master.utils.ConfigUtil;
import com.ma.s602.sdk.SDK602;
import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6RealyNameResult;
import com.ma.s602.sdk.common.S6Result;
import com.ma.s602.sdk.common.S6RoleInfo;
import com.ma.s602.sdk.common.S6SubmitType;
import com.ma.s602.sdk.connector.IExitCallback;
import com.ma.s602.sdk.connector.IExitSdk;
import com.ma.s602.sdk.connector.IInitCallback;
import com.ma.s602.sdk.connector.IPayCallback;
import com.ma.s602.sdk.connector.IRealyNameListener;
import com.ma.s602.sdk.connector.IUserListener;
import com.ma.s602.sdk.entiy.PayResult;
import com.ma.s602.sdk.entiy.S6ChannelInfo;
import com.ma.s602.sdk.entiy.S6User;
import com.ma.s602.sdk.utils.S6Utils;

import java.util.HashMap;
import java.util.Map;

public class JSMasterSDK extends JSMasterBaseSDK{

	private static final String TAG = "U10:JSMasterSDK";
	/**
	 * Returned by getChannelName and sent with the server lookups for user and order info.
	 */
	private final String CHANNEL_NAME = "602v2";
	private static JSMasterSDK masterSDk;
	/**
	 * Set on each successful login; doPayBySDK reads its token, so a payment needs an earlier
	 * successful login.
	 */
	private JSMasterGotUserInfo mUserInfo;
	private boolean inited = false;//sdk是否初始化成功
	private boolean loginPending = false;//初始化完成前调用了login
	private S6ChannelInfo channelInfo;
	/**
	 * Stored by setFloatViewSwitchAccountListener; it is told of an invalidated user when a logout
	 * succeeds with no logout request pending.
	 */
	private JSMasterCallBack<JSMasterGotUserInfo> switchCallBack;
	/**
	 * Set by logout and cleared after every onLogout event, so each request gets at most one
	 * answer.
	 */
	private JSMasterCallBack<String> logoutCallBack;
	/**
	 * Stamped onto every user info that a successful login returns.
	 */
	private final int age = 24;
	/**
	 * Creates the single instance on first use and takes the lock only while none exists yet.
	 */
	public static JSMasterSDK getInstance() {
		if (masterSDk == null) {
			synchronized (JSMasterSDK.class) {
				if (masterSDk == null) {
					masterSDk = new JSMasterSDK();
				}
			}
		}
		return masterSDk;
	}

	@Override
	public void initGameActivity(Activity activity) {
		super.initGameActivity(activity);
		channelInfo = SDK602.getInstance().getChannelInfo(activity);
		S6Utils.getInstance().getSDKParams(activity);
		Log.i(TAG,"渠道id：" + channelInfo.getS6AppId());
	}

	/**
	 * 初始化sdk
	 */
	private void init602SDK() {
		// Init is asynchronous. inited becomes true only when the callback reports code 4; any
		// other code leaves it false and fails a waiting login, and the next login retries init.
		SDK602.getInstance().onCreate(mActivity, false, new IInitCallback() {
			@Override
			public void onFinished(S6Result result) {
				if (result.getCode() == 4) {
					// If login was requested before init finished, the deferred login starts here.
					if (loginPending) {
						//防止第一次初始化之前就调用了login
						SDK602.getInstance().login(mActivity);
					}
					inited = true;
					Log.i(TAG, "初始化成功");

				} else {
					inited = false;
					Log.e(TAG, "初始化失败");
					if (loginPending) {
						loginCallBack.onFailed(new JSMasterErrorInfo(-100103,"登录失败"));
					}
				}
				// Cleared on both outcomes, so a later init started by some other path does not
				// begin a login nobody is waiting for.
				loginPending = false;
			}
		});
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);
		init602SDK();

		/*************注册接口处理*******************/
		SDK602.getInstance().setUserListener(mActivity, new IUserListener() {

			@Override
			public void onLogout(int code, String msg) {
				// Code 16 answers the game's logout with success; without one it goes to the
				// switch-account callback as an invalidated user (-1000103). Code 17 fails the
				// game's logout.
				if (16 == code) {
					if (logoutCallBack != null) {
						logoutCallBack.onSuccess(msg);
					} else if (switchCallBack != null){
						switchCallBack.onFailed(new JSMasterErrorInfo(-1000103,"用户失效"));
					}
				}else if (17 == code) {
					Log.d(TAG, "注销登录取消");
					if (logoutCallBack != null) {
						logoutCallBack.onFailed(new JSMasterErrorInfo(code, msg));
					}
				}
				// Cleared for every logout code, including codes other than 16 and 17, so a later
				// account event is never reported to an old logout request.
				logoutCallBack = null;
			}

			@Override
			public void onLogin(int code, final S6User user) {
				// Real-name verification is opened for every login event before the code is
				// checked, and the login result below does not wait for it.
				SDK602.getInstance().openRealNameVerCertified(mActivity,new IRealyNameListener(){
					@Override
					public void onResult(S6RealyNameResult result) {
						if (result != null){
							String msg = result.getMsg();
							int code = result.getCode();
						}
					}
				});
				// Code 0 sends the token and app id to the server through onGotUserInfo, and the
				// game's login callback is answered only when that lookup ends. Code 2 maps to
				// cancel (-100101), and any other code maps to failure (-100103).
				if (code == 0) {
					Map<String, String> info = new HashMap<>();
					info.put("session_token", user.getToken());
					info.put("gameId", channelInfo.getS6AppId());
					onGotUserInfo(mActivity, getChannelName(), info, new JSMasterCallBack<JSMasterGotUserInfo>() {
						@Override
						public void onSuccess(JSMasterGotUserInfo csMasterGotUserInfo) {
							mUserInfo = csMasterGotUserInfo;
							csMasterGotUserInfo.setAge(age);
							loginCallBack.onSuccess(csMasterGotUserInfo);
						}

						@Override
						public void onFailed(JSMasterErrorInfo errorInfo) {
							loginCallBack.onFailed(errorInfo);
						}
					});
				} else if (code == 2) {
					//用户取消登录
					loginCallBack.onFailed(new JSMasterErrorInfo(-100101,"登陆取消"));
				} else {
					//登录失败
					loginCallBack.onFailed(new JSMasterErrorInfo(-100103,"登录失败"));
				}
			}
		});
	}

	@Override
	public void setFloatViewSwitchAccountListener(final Context context, JSMasterCallBack<JSMasterGotUserInfo> switchCallBack) {
		super.setFloatViewSwitchAccountListener(context, switchCallBack);
		this.switchCallBack = switchCallBack;
	}

	@Override
	public void login(Context context, JSMasterCallBack<JSMasterGotUserInfo> loginCallBack) {
		super.login(context, loginCallBack);
		// Before init succeeds, login restarts init and waits for it: a successful init starts the
		// 602 login by itself, and a failed one fails it with -100103.
		if (inited){
			SDK602.getInstance().login(mActivity);
		}else{
			loginPending = true;
			init602SDK();
		}
	}

	@Override
	public void logout(Context ctx, JSMasterCallBack<String> callBack) {
		// The outcome arrives through onLogout of the listener registered in onCreate, which
		// passes it to callBack.
		logoutCallBack = callBack;
		SDK602.getInstance().logout(this.mActivity);
	}

	/**
	 * Asks the server to create an order with the login token and app id. On success it fills an
	 * S6PayInfo and starts the SDK602 payment, whose result arrives in the IPayCallback. If order
	 * creation fails, it reports -100201 with a fixed message instead of the server's error.
	 */
	@Override
	public void doPayBySDK(final Context context, final JSMasterCpPayInfo masterCpPayInfo, final JSMasterCallBack<Bundle> masterPayCallBack) {
		super.doPayBySDK(context, masterCpPayInfo, masterPayCallBack);
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("gameId", channelInfo.getS6AppId());
		onGotOrderInfo(context, getChannelName(), mUserInfo.getToken(), masterCpPayInfo, userInfo, new JSMasterCallBack<JSMasterGotPayInfo>() {
			@Override
			public void onSuccess(final JSMasterGotPayInfo csMasterGotPayInfo) {
				final S6PayInfo info = new S6PayInfo();
				info.setChannelId(SDK602.getInstance().getChannelInfo(context).getChannelId());
				info.setCoinName(masterCpPayInfo.getProductNameNoCount());
				info.setCoinRate(String.valueOf(masterCpPayInfo.getRatio()));
				info.setExtInfo(masterCpPayInfo.getExtraData());
				info.setExtParams(ConfigUtil.getAppgameAppId(context));
				info.setPayNotifyUrl(masterCpPayInfo.getDeveloperUrl());
				// The count is always 1, and the price below carries the whole amount.
				info.setProductCount(1);
				info.setProductDesc(masterCpPayInfo.getProductName());
				info.setProductId(masterCpPayInfo.getProductId());
				info.setProductName(masterCpPayInfo.getProductName());
				// The amount string is parsed as a decimal and truncated toward zero: "6.00" gives
				// 6 and "0.99" gives 0. A non-numeric amount throws NumberFormatException.
				info.setProductPrice((int) Double.parseDouble(masterCpPayInfo.getAmount()));
				// The server order id fills both order id fields, and the success Bundle reports
				// that same id.
				info.setS6OrderId(csMasterGotPayInfo.getOrderId());
				info.setSDKOrderId(csMasterGotPayInfo.getOrderId());
				info.setServerId(masterCpPayInfo.getZoneId());
				info.setServerName(masterCpPayInfo.getZoneName());
				info.setPayCallback(new IPayCallback() {

					@Override
					public void onFinished(PayResult result) {
						// Only code 5 counts as success; every other code reports -100201 with the
						// SDK's message.
						if (result.getCode() == 5) {
							Bundle bundle = new Bundle();
							bundle.putString("key_order_id",csMasterGotPayInfo.getOrderId());
							payCallBack.onSuccess(bundle);
						} else if (result.getCode() == 7) {
							payCallBack.onFailed(new JSMasterErrorInfo(-100201,result.getMsg()));
						} else {
							payCallBack.onFailed(new JSMasterErrorInfo(-100201,result.getMsg()));
						}
					}
				});
				SDK602.getInstance().pay(mActivity,info);
			}

			@Override
			public void onFailed(JSMasterErrorInfo errorInfo) {
				payCallBack.onFailed(new JSMasterErrorInfo(-100201,"支付失败"));
			}
		});
	}

	@Override
	public void submitUserInfo(Context context, JSMasterGameAction action, JSMasterPlatformSubUserInfo userInfo) {
		super.submitUserInfo(context, action, userInfo);
		Log.d(TAG, "submitUserInfo: " + userInfo.getRoleId());
		// An empty role id or "0" means no role yet, so nothing is sent. Only LOGIN, CREATE_ROLE
		// and LEVEL_UP map to submit types, and other actions are dropped.
		if (TextUtils.isEmpty(userInfo.getRoleId()) || "0".equals(userInfo.getRoleId())) {
			return;
		}
		//进入游戏
		if (action == JSMasterGameAction.LOGIN) {
			submitSDKUserInfo(userInfo, S6SubmitType.LOGIN_GAME);
			//创建角色
		} else if (action == JSMasterGameAction.CREATE_ROLE) {
			submitSDKUserInfo(userInfo, S6SubmitType.CREATE_ROLE);
			//升级
		} else if (action == JSMasterGameAction.LEVEL_UP) {
			submitSDKUserInfo(userInfo, S6SubmitType.UPLEVEL_ROLE);
		}
	}

	/**
	 * Copies the role fields into an S6RoleInfo and submits it. Balance and party fields with no
	 * source get fixed placeholders.
	 */
	private void submitSDKUserInfo(JSMasterPlatformSubUserInfo userInfo, S6SubmitType type) {
		Log.d(TAG, "submitSDKUserInfo: " + type.name());
		S6RoleInfo info = new S6RoleInfo();
		info.setBalance(userInfo.getBalance());
		info.setBalanceID("1");
		info.setBalancename("无");
		info.setCreateTime(String.valueOf(userInfo.getRoleCTime()));
		info.setPartyid("无");
		info.setPartyName(userInfo.getGuildName());
		info.setPartyroleName("无");
		info.setPower(String.valueOf(userInfo.getPower()));
		info.setProfessionid(String.valueOf(userInfo.getProfessionId()));
		info.setProfessionName(userInfo.getProfession());
		info.setRoleId(userInfo.getRoleId());
		info.setRoleLevel(userInfo.getGameLevel());
		info.setRoleName(userInfo.getRoleName());
		info.setSubmitType(type);
		// Whole seconds by integer division: 123456789 ms becomes "123456".
		info.setUplevelTime("" + System.currentTimeMillis() / 1000);
		info.setPartyroleid("无");
		info.setVipLevel(userInfo.getVipLevel());
		info.setZoneId(userInfo.getZoneId());
		info.setZoneName(userInfo.getZoneName());
		SDK602.getInstance().submitRoleInfo(mActivity, info);
	}

	@Override
	public boolean hadPlatformQuitUI() {
		// Returns true, and quit below leaves the exit prompt to SDK602.
		return true;
	}

	@Override
	public String[] getConfigKeys() {
		// No config keys are requested for this channel.
		return new String[0];
	}

	@Override
	public String getChannelName() {
		return CHANNEL_NAME;
	}

	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public String getPlatformVersion() {
		return "1.1.4";
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		SDK602.getInstance().onResume(mActivity);
	}

	@Override
	public void onStart(Context context) {
		super.onStart(context);
		SDK602.getInstance().onStart(mActivity);
	}

	@Override
	public void onStop(Context context) {
		super.onStop(context);
		SDK602.getInstance().onStop(mActivity);
	}

	@Override
	public void onRestart(Context context) {
		super.onRestart(context);
		SDK602.getInstance().onRestart(mActivity);
	}

	@Override
	public void onNewIntent(Context context, Intent intent) {
		super.onNewIntent(context, intent);
		SDK602.getInstance().onNewIntent(mActivity, intent);
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		SDK602.getInstance().onPause(mActivity);
	}

	@Override
	public void onDestroy(Context ctx) {
		SDK602.getInstance().onDestroy(mActivity);
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		SDK602.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
	}

	@Override
	public void quit(Context context, final JSMasterQuitCallBack quitCallBack) {
		// If SDK602 supplies no exit UI, the game quits directly; otherwise the user's choice in
		// onExit decides between quit and cancel.
		SDK602.getInstance().onExit(mActivity, new IExitCallback() {
			@Override
			public void onNoExiterProvide(IExitSdk exitSdk) {
				quitCallBack.quit();
			}

			@Override
			public void onExit(boolean exit) {
				if (exit) {
					quitCallBack.quit();
				} else {
					quitCallBack.cancel();
				}
			}
		});
	}


}
