/*
 * Base that each channel plugin extends: subclasses implement login, logout, pay, exit and role
 * submission, and the notify methods pass events through sendEvent to the game's listener. Game
 * activities are tracked in static fields shared by every plugin instance: onCreate records an
 * activity and makes it current, onResume makes it current, onDestroy drops it and
 * finishAllActivitys closes all that remain. A channel login is turned into an SDK identity with
 * createUSDKUserId and tokenVerify, which asks the SDK server through TokenFetcher. The other
 * lifecycle hooks do nothing here.
 */
package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.ISDKEventListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.base.BaseResult;
import com.zenvoza.usdk.config.KeyConfig;
import com.zenvoza.usdk.token.TokenFetcher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * What every channel plugin shares: the game's activities, its listener, the current user and the
 * verification of a channel login.
 */
public abstract class AbsSDKPlugin {

    /**
     * Static, so shared by every plugin instance; onCreate adds without checking for duplicates
     * and onDestroy removes one entry.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Last activity passed to onCreate or onResume; onDestroy does not clear it.
     */
    private static Activity currentActivity;

    protected Context mContext;
    /**
     * Null until setEventListener, and sendEvent drops events meanwhile.
     */
    private ISDKEventListener eventListener;
    /**
     * Null until setCurrentUser.
     */
    private UserInfo currentUser;
    /**
     * One fetcher per plugin, reused by every tokenVerify; its test shows that the key it resolves
     * on its first request stays for later ones.
     */
    private final TokenFetcher tokenFetcher = new TokenFetcher();

    public AbsSDKPlugin(Context mContext) {
        this.mContext = mContext;
    }

    public abstract void onApplicationCreate(Application app);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener);

    public abstract void onSubmitGameInfo(GameInfo gameInfo);

    /**
     * A subclass that overrides this must call super, or the activity is neither tracked nor made
     * current.
     */
    public void onCreate(Activity activity) {
        activities.add(activity);
        currentActivity = activity;
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * An override that skips super leaves the activity in the list, so finishAllActivitys later
     * calls finish on it again.
     */
    public void onDestroy(Activity activity) {
        activities.remove(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Calls finish on every tracked activity in the order added, then empties the list; finish
     * only asks for the close, so the activities are destroyed later.
     */
    public static void finishAllActivitys() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * getLaunchIntentForPackage gives null when the package has no launcher activity, and addFlags
     * then throws NullPointerException; NEW_TASK with CLEAR_TASK starts the launcher in a fresh
     * task before the process is killed.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        killProcess();
    }

    public static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Always queues on the main looper, even when called from the main thread, so the runnable
     * runs only after the caller returns.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setEventListener(ISDKEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Calls the listener synchronously, on the caller's thread.
     */
    public void sendEvent(int code, Object data) {
        if (eventListener != null) {
            eventListener.onEvent(code, data);
        }
    }

    public void notifyLoginSuccess(UserInfo userInfo) {
        sendEvent(ISDKEventListener.LOGIN_SUCCESS, userInfo);
    }

    public void notifyLoginFailed(String msg) {
        sendEvent(ISDKEventListener.LOGIN_FAILED, msg);
    }

    public void notifyPaySuccess() {
        sendEvent(ISDKEventListener.PAY_SUCCESS, null);
    }

    public void notifyPayFailed(String msg) {
        sendEvent(ISDKEventListener.PAY_FAILED, msg);
    }

    public void notifyPayCancel() {
        sendEvent(ISDKEventListener.PAY_CANCEL, null);
    }

    /**
     * Null until setCurrentUser.
     */
    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo userInfo) {
        this.currentUser = userInfo;
    }

    /**
     * The toast is posted to the main thread, which has a looper; msg is final so the runnable can
     * capture it.
     */
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The user id across the SDK's channels. */
    public String createUSDKUserId(String channelUid) {
        // With channel.id "ccpay" and channelUid "u1" this gives "ccpay_u1"; a missing channel.id
        // gives "null_u1".
        return KeyConfig.getChannelId() + "_" + channelUid;
    }

    /** Verifies a channel login ("userid" and "token") with the SDK's server; null for no answer. */
    public TokenVerifyResponse tokenVerify(Activity activity, String userId, Hashtable<String, Object> deviceInfo) throws Exception {
        // deviceInfo must not be null and is changed in place: the caller's table gains
        // "usdkUserId", which is sent with its other entries.
        deviceInfo.put("usdkUserId", userId);
        TokenFetcher.TokenResult result = tokenFetcher.requestToken(deviceInfo);
        // The tests show requestToken giving null when the server is stopped; this passes that on
        // as null instead of throwing.
        if (result == null) {
            return null;
        }
        // The token field holds the server's whole JSON answer; malformed text throws
        // JSONException to the caller, and missing keys read as false or "", so an answer without
        // "success" counts as a failure.
        JSONObject json = new JSONObject(result.getToken());
        TokenVerifyResponse resp = new TokenVerifyResponse();
        resp.setSuccess(json.optBoolean("success"));
        resp.setRespMsg(json.optString("message"));
        resp.uSdkUniqueKey = json.optString("uniqueKey");
        resp.uSdkToken = json.optString("token");
        return resp;
    }

    /**
     * Filled by tokenVerify; both keys are "" when the answer lacks them.
     */
    public static class TokenVerifyResponse extends BaseResult {

        public String uSdkUniqueKey;
        public String uSdkToken;
    }
}
