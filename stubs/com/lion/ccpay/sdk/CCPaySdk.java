/* Stand-in for the channel's pay and sign-in SDK: the members that the plugin calls. */
package com.lion.ccpay.sdk;

import android.app.Activity;
import android.content.Intent;

import com.lion.ccpay.bean.PlayUserInfo;
import com.lion.ccsdk.SdkExitAppListener;
import com.lion.ccsdk.SdkLoginListener;
import com.lion.ccsdk.SdkLogoutListener;
import com.lion.ccsdk.SdkPayListener;
import com.lion.ccsdk.SdkUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Answers at once; what it is handed stays in plain fields, for a test to play the SDK's side. */
public class CCPaySdk {

    private static final CCPaySdk instance = new CCPaySdk();

    /** The account that the player signs in as; null makes login fail. */
    public SdkUser account;
    public boolean lastSilentLogin;
    public SdkLogoutListener logoutListener;
    public SdkPayListener payListener;
    public List<String> lastOrder;
    public PlayUserInfo lastPlayUserInfo;
    public Activity floatingActivity;
    /** init, onCreate and the activity callbacks, by name. */
    public final List<String> calls = new ArrayList<String>();
    private boolean loggedIn;

    public static CCPaySdk getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        calls.add("init");
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void login(Activity activity, boolean isSilentLogin, SdkLoginListener listener) {
        lastSilentLogin = isSilentLogin;
        if (account == null) {
            listener.onLoginFail("no account");
        } else {
            loggedIn = true;
            listener.onLoginSuccess(account);
        }
    }

    public void logout(Activity activity) {
        loggedIn = false;
    }

    public void setOnLoginOutListener(SdkLogoutListener listener) {
        logoutListener = listener;
    }

    public void showFloating(Activity activity) {
        floatingActivity = activity;
    }

    public void pay4OLGame(Activity activity, String orderNum, String productId, String productName, String amount,
                           String ext, PlayUserInfo playUserInfo, SdkPayListener listener) {
        lastOrder = Arrays.asList(orderNum, productId, productName, amount, ext);
        lastPlayUserInfo = playUserInfo;
        payListener = listener;
        listener.onPayResult(203, "unpaid", orderNum);
    }

    public void submitExtraData(PlayUserInfo playUserInfo) {
        lastPlayUserInfo = playUserInfo;
    }

    public void exitApp(Activity activity, boolean showDialog, SdkExitAppListener listener) {
        listener.onExitApp();
    }

    public void killApp(Activity activity) {
        activity.finish();
    }

    public void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    public void onStop(Activity activity) {
        calls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public void handleIntent(Activity activity, Intent intent) {
        calls.add("handleIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }
}
