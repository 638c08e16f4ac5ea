/*
 * Adapts the CCPay SDK to the plugin bridge. Login initializes the SDK once and logs in silently
 * unless a stored flag asks for the dialog. It then verifies the SDK's uid and token on a
 * background thread and reports the resulting user. Role and server details from game-info
 * submissions and from exit are kept in fields and sent back to the SDK through getPlayUserInfo
 * for role reports, payments and exit. A logout that comes from the SDK sets the stored flag and
 * restarts the app, so the next login shows the dialog. Activity lifecycle callbacks are passed to
 * the SDK after the base class handles them.
 */
package com.zenvoza.usdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.ISDKEventListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.lion.ccpay.bean.PlayUserInfo;
import com.lion.ccpay.sdk.CCPaySdk;
import com.lion.ccsdk.SdkExitAppListener;
import com.lion.ccsdk.SdkLoginListener;
import com.lion.ccsdk.SdkLogoutListener;
import com.lion.ccsdk.SdkPayListener;
import com.lion.ccsdk.SdkUser;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * ccpay手机支付sdk
 */
public class CCPaySDKPlugin extends AbsSDKPlugin {

    private final String TAG = CCPaySdk.class.getSimpleName();

    /**
     * Guards doOnCreate so the SDK is initialized at most once per plugin instance; it is set only
     * there and never reset.
     */
    private boolean isOnCreateInvoked = false;

    /**
     * Defaults used by getPlayUserInfo until onSubmitGameInfo or exit supplies values that parse;
     * a value that fails to parse keeps the previous one.
     */
    private int serverId = 1;
    private int roleLevel = 1;
    private String roleId = "1";

    /**
     * Null until game info is first submitted; when the submitted name is empty, they fall back to
     * roleId and to the server id as text.
     */
    private String roleName;
    private String serverName;

    private String cyouUserid;
    private String ccpayUserid;
    private String ccpayToken;

    public CCPaySDKPlugin(Context mContext) {
        super(mContext);
    }

    @Override
    public void onApplicationCreate(Application app) {
    }

    /**
     * Initializes the SDK on the first call, then starts an SDK login only when the SDK reports no
     * logged-in user. The stored showLoginDialog value decides the mode: 0, the default, gives a
     * silent login, while any other value, such as the 1 written after an SDK-side logout, asks
     * for the login dialog. The logout listener is registered on every call, even when no login is
     * started.
     */
    @Override
    public void login(final Activity activity) {
        if (!isOnCreateInvoked) {
            doOnCreate(activity);
        }
        boolean isSilentLogin = true;
        SharedPreferences sPreferences = mContext.getSharedPreferences("ccpay_setting", Context.MODE_PRIVATE);
        int isLogout = sPreferences.getInt("showLoginDialog", 0);
        if (isLogout != 0) {
            isSilentLogin = false;
        }

        Log.i("cgxsdk", "isLogin" + CCPaySdk.getInstance().isLogin());
        if (!CCPaySdk.getInstance().isLogin()) {
            login(activity, isSilentLogin);
        }

        initCCpaySDKLoginOut();
    }

    /**
     * 初始化ccpay的注销消息
     */
    private void initCCpaySDKLoginOut() {
        // The SDK can end the session on its own; the flag is stored before the restart so the
        // relaunched game's first login shows the dialog instead of logging in silently.
        CCPaySdk.getInstance().setOnLoginOutListener(new SdkLogoutListener() {
            @Override
            public void onLoginOut() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // commit writes synchronously, so the flag is persisted before restartApp
                        // runs.
                        mContext.getSharedPreferences("ccpay_setting", Context.MODE_PRIVATE).edit().putInt("showLoginDialog", 1).commit();
                        Toast.makeText(mContext, "\u8d26\u53f7\u5df2\u6ce8\u9500\uff0c\u5c06\u91cd\u542f\u6e38\u620f", Toast.LENGTH_SHORT).show();
                        AbsSDKPlugin.restartApp(mContext);
                    }
                });
            }
        });
    }


    // 调用登录接口
    private void login(final Activity activity, boolean isSilentLogin) {
        // On success the flag is reset to 0 so later launches log in silently again. Verification
        // then runs on a new thread rather than inside the callback, and its outcome reaches the
        // bridge through notifyLoginSuccess or notifyLoginFailed from that thread.
        CCPaySdk.getInstance().login(activity, isSilentLogin, new SdkLoginListener() {
            @Override
            public void onLoginSuccess(final SdkUser user) {
                CCPaySDKPlugin.this.mContext.getSharedPreferences("ccpay_setting", Context.MODE_PRIVATE).edit().putInt("showLoginDialog", 0).commit();
                final String uid = user.uid; // 登录玩家的uid
                final String token = user.token; // 登录玩家的token
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // tokenVerify checks the bridge user id derived from the SDK uid, while
                        // the raw uid and token go in deviceInfo under userid and token.
                        String userId = createUSDKUserId(user.uid);

                        CCPaySDKPlugin.this.cyouUserid = userId;
                        CCPaySDKPlugin.this.ccpayUserid = user.uid;
                        CCPaySDKPlugin.this.ccpayToken = user.token;
                        Hashtable<String, Object> deviceInfo = new Hashtable<String, Object>();
                        deviceInfo.put("userid", uid);
                        deviceInfo.put("token", token);
                        try {
                            // The activity is read once here, so verification and the floating
                            // window use the same one.
                            final Activity currentActivity = AbsSDKPlugin.getCurrentActivity();
                            TokenVerifyResponse resp = tokenVerify(currentActivity, userId, deviceInfo);
                            if (resp != null) {
                                if (resp.isSuccess()) {
                                    UserInfo userInfo = null;
                                    // The unique key from the verify response is preferred as the
                                    // user id; when it is empty, the id derived from the SDK uid
                                    // is used instead. In both cases the token comes from the
                                    // response.
                                    if (TextUtils.isEmpty(resp.uSdkUniqueKey)) {
                                        userInfo = new UserInfo(userId, resp.uSdkToken);
                                    } else {
                                        userInfo = new UserInfo(resp.uSdkUniqueKey, resp.uSdkToken);
                                    }
                                    setCurrentUser(userInfo);
                                    notifyLoginSuccess(userInfo);

                                    // Posted to the UI thread because this code runs on the
                                    // background thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CCPaySdk.getInstance().showFloating(currentActivity);
                                        }
                                    });
                                } else {
                                    notifyLoginFailed(resp.getRespMsg());
                                }
                            } else {
                                // A null response and any exception during verification both
                                // report the same fixed failure message.
                                notifyLoginFailed("\u767b\u5f55\u5931\u8d25.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoginFailed("\u767b\u5f55\u5931\u8d25.");
                        }
                    }
                }).start();
            }

            @Override
            public void onLoginFail(String errMsg) {
                // The SDK's error text is dropped and a fixed message is reported instead.
                notifyLoginFailed("\u767b\u5f55\u5931\u8d25.");
            }

            // A cancelled login reports nothing to the bridge.
            @Override
            public void onLoginCancel() {}

        });
    }

    /**
     * Logs out of the SDK, clears the current user and sends a LOGOUT event before showing a
     * message. Unlike an SDK-side logout, it leaves the showLoginDialog flag unchanged, so the
     * next login keeps whatever mode the flag gives.
     */
    @Override
    public void logout(Activity activity) {
        CCPaySdk.getInstance().logout(activity);
        setCurrentUser(null);
        sendEvent(ISDKEventListener.LOGOUT, null);
        showMsg("\u8d26\u53f7\u5df2\u6ce8\u9500\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55.");
    }

    /**
     * Reads partnerTransactionNo, customAmount, productId and ext from the server pay data JSON,
     * each defaulting to an empty string when absent. It then calls the SDK with role data of type
     * 4. Empty server pay data returns with no notification at all, while malformed JSON reports a
     * payment failure.
     */
    @Override
    public void pay(final Activity activity, PayParams payParams) {
        String orderInfo = payParams.getServerPayData();
        if (!TextUtils.isEmpty(orderInfo)) {
            try {
                JSONObject json = new JSONObject(orderInfo);
                String orderNum = json.optString("partnerTransactionNo", ""); // 第三方订单号
                String customamount = json.optString("customAmount", "");
                String productId = json.optString("productId", "");
                String ext = json.optString("ext", ""); // 用户自定义的数据
                PlayUserInfo playUserInfo = getPlayUserInfo(4);
                CCPaySdk.getInstance().pay4OLGame(activity, orderNum, productId, "", customamount, ext, playUserInfo, new SdkPayListener() {
                    @Override
                    public void onPayResult(int resultCode, String resultMsg, String orderNum) {
                        Log.i("cgxsdk", "code = " + resultCode + "," + resultMsg);
                        // Codes other than 200 to 203 notify nothing. Code 202 is reported as a
                        // failure with its own message.
                        switch (resultCode) {
                            case 200: // 支付成功
                                notifyPaySuccess();
                                break;
                            case 201: // 支付失败
                                notifyPayFailed("\u652f\u4ed8\u5931\u8d25.");
                                break;
                            case 203: // 支付取消
                                notifyPayCancel();
                                break;
                            case 202: // 支付结果未知
                                notifyPayFailed("\u652f\u4ed8\u7ed3\u679c\u672a\u77e5.");
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed("\u652f\u4ed8\u5f02\u5e38.");
            }
        }
    }

    /**
     * Updates the role fields in the same way as onSubmitGameInfo, sends role data of type 5, then
     * asks the SDK to run its exit flow. When the SDK calls onExitApp, the callback kills the SDK
     * app, finishes all activities, notifies the listener and ends the process, in that order, so
     * the listener runs before the process is killed.
     */
    @Override
    public void exit(Activity activity, GameInfo gameInfo, final IExitGameListener listener) {
        // Each number is parsed on its own, so a bad one keeps its previous value and the names
        // and id are still updated.
        try {
            try {
                serverId = Integer.valueOf(gameInfo.getServerId());
            } catch (NumberFormatException e) {
            }
            try {
                roleLevel = Integer.valueOf(gameInfo.getRoleLevel());
            } catch (NumberFormatException e) {
            }

            roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
            roleName = TextUtils.isEmpty(gameInfo.getRoldName()) ? TextUtils.isEmpty(roleName) ? roleId : roleName : gameInfo.getRoldName();
            serverName = TextUtils.isEmpty(gameInfo.getServerName()) ? TextUtils.isEmpty(serverName) ? serverId + "" : serverName : gameInfo.getServerName();
        } catch (Exception e) {
        }

        CCPaySdk.getInstance().submitExtraData(getPlayUserInfo(5));
        CCPaySdk.getInstance().exitApp(activity, true, new SdkExitAppListener() {
            @Override
            public void onExitApp() {
                CCPaySdk.getInstance().killApp(activity);
                AbsSDKPlugin.finishAllActivitys();

                if (listener != null) {
                    listener.onSdkExit();
                }

                AbsSDKPlugin.killProcess();

            }
        });
    }

    /**
     * Each lifecycle hook calls the base class first and then forwards to the SDK. onCreate
     * forwards nothing, since the SDK's onCreate runs from doOnCreate on the first login.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        CCPaySdk.getInstance().onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        CCPaySdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        CCPaySdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        CCPaySdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        CCPaySdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        CCPaySdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        CCPaySdk.getInstance().handleIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        CCPaySdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * Rechecks the flag so init and onCreate run on the SDK at most once; login is its only caller
     * here.
     */
    private void doOnCreate(Activity activity) {
        if (!isOnCreateInvoked) {
            // 初始化sdk
            CCPaySdk.getInstance().init(activity);
            CCPaySdk.getInstance().onCreate(activity);
            isOnCreateInvoked = true;
        }
    }

    /**
     * Catches any exception while parsing, so both a null value and a non-numeric one keep the old
     * number. The updated fields feed the type 3 report sent at the end.
     */
    @Override
    public void onSubmitGameInfo(GameInfo gameInfo) {
        try {
            serverId = Integer.valueOf(gameInfo.getServerId());
        } catch (Exception e) {
        }
        try {
            roleLevel = Integer.valueOf(gameInfo.getRoleLevel());
        } catch (Exception e) {
        }

        roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        // A submitted name wins; otherwise an existing non-empty name is kept; otherwise roleId is
        // used. Example: with an empty submitted name, a null roleName and roleId "42", roleName
        // becomes "42".
        roleName = TextUtils.isEmpty(gameInfo.getRoldName()) ? TextUtils.isEmpty(roleName) ? roleId : roleName : gameInfo.getRoldName();
        // The same rule for the server name falls back to serverId as text, for example "1" with
        // the default id.
        serverName = TextUtils.isEmpty(gameInfo.getServerName()) ? TextUtils.isEmpty(serverName) ? serverId + "" : serverName : gameInfo.getServerName();

        CCPaySdk.getInstance().submitExtraData(getPlayUserInfo(3));
    }


    /**
     * Builds the SDK's role report from the current fields. Server id and name are always set. For
     * any dataType other than 1, the role fields are added too, along with fixed values for money,
     * create time, gender and VIP and a level-up time equal to the current time in seconds.
     * Callers here pass 3, 4 and 5, so every report they send includes the role fields.
     */
    public PlayUserInfo getPlayUserInfo(int dataType) {

        PlayUserInfo playUserInfo = new PlayUserInfo();
        playUserInfo.setDataType(dataType);
        playUserInfo.setServerID(serverId);
        playUserInfo.setServerName(serverName);

        if (1 != dataType) {
            playUserInfo.setMoneyNum(500);
            playUserInfo.setRoleCreateTime(1507531575L);
            playUserInfo.setRoleGender(1);
            playUserInfo.setRoleID(roleId);
            playUserInfo.setRoleLevel(roleLevel);
            playUserInfo.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
            playUserInfo.setRoleName(roleName);
            playUserInfo.setVip("1");
        }

        return playUserInfo;
    }

}
