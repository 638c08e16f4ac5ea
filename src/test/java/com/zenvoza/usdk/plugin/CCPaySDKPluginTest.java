/*
 * Checks the CCPay plugin against CCPaySdk and the local SdkServer under Robolectric. CCPaySdk is
 * a singleton shared by all tests, so setUp resets its sign-in state, recorded calls and account,
 * and starts the server again if a test stopped it. tearDown empties the static activity list.
 * Events the game would hear are collected in order, and awaitEvent idles the main looper until
 * the nth one arrives, counting from 0.
 */
package com.zenvoza.usdk.plugin;

import static com.zenvoza.usdk.api.ISDKEventListener.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lion.ccpay.sdk.CCPaySdk;
import com.lion.ccsdk.SdkUser;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.zenvoza.usdk.server.SdkServer;
import com.zenvoza.usdk.token.TokenFetcher;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCPaySDKPluginTest {

    /**
     * The same instance in every test; fields that setUp does not reset, such as lastPlayUserInfo
     * and floatingActivity, keep values from earlier tests.
     */
    private final CCPaySdk sdk = CCPaySdk.getInstance();
    /**
     * Each entry is {code, data}; the list is thread-safe, so it can be read while events arrive
     * from another thread.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
    /**
     * setup() takes the activity through create, start, resume and visible before any test runs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CCPaySDKPlugin plugin = new CCPaySDKPlugin(activity);

    @Before
    public void setUp() throws Exception {
        // start does nothing while the server runs, so a new one starts only after a test's stop.
        SdkServer.start();
        // Clears CCPaySdk's signed-in flag from the previous test; CCPaySdk.logout ignores its
        // argument.
        sdk.logout(null);
        sdk.calls.clear();
        sdk.account = new SdkUser("u1", "channel-token");
        plugin.setEventListener((code, data) -> events.add(new Object[] {code, data}));
        // Makes the activity current and adds it to the static list, which tearDown empties.
        plugin.onCreate(activity);
    }

    @After
    public void tearDown() {
        // Without this, every test's activity would stay in the static list shared by all plugins.
        AbsSDKPlugin.finishAllActivitys();
    }

    /** Runs the main looper until done, as the game's UI thread would. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds; it
        // returns without failing, so a timeout shows in the next assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever was posted after the condition became true; when the
        // condition is already true, as in waitFor(() -> true), this is the only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game's nth event, checks its code and returns its data. */
    private Object awaitEvent(int n, int code) throws InterruptedException {
        // On a timeout, events.get(n) throws IndexOutOfBoundsException and the test fails.
        waitFor(() -> events.size() > n);
        assertEquals(code, events.get(n)[0]);
        return events.get(n)[1];
    }

    private UserInfo login() throws InterruptedException {
        plugin.login(activity);
        // Awaits the event at the current size, which is the next one to arrive, and requires it
        // to be LOGIN_SUCCESS.
        return (UserInfo) awaitEvent(events.size(), LOGIN_SUCCESS);
    }

    @Test
    public void loginVerifiesWithTheServerAndShowsTheFloatingView() throws Exception {
        UserInfo user = login();
        // The expected id is SdkServer's uniqueKey, "usdk-" plus the usdkUserId sent; the token is
        // SdkServer's random one, so only its presence is checked.
        assertEquals("usdk-ccpay_u1", user.getUserId());
        assertFalse(user.getToken().isEmpty());
        assertSame(user, plugin.getCurrentUser());
        // The first login after setUp is expected to be silent.
        assertTrue(sdk.lastSilentLogin);
        waitFor(() -> sdk.floatingActivity == activity);
        assertSame(activity, sdk.floatingActivity);
        // A second login must leave the SDK's calls at one init and one onCreate.
        plugin.login(activity);
        assertEquals(Arrays.asList("init", "onCreate"), sdk.calls);
    }

    @Test
    public void loginFailuresTellTheGame() throws Exception {
        // With no account, CCPaySdk's login fails with "no account".
        sdk.account = null;
        plugin.login(activity);
        awaitEvent(0, LOGIN_FAILED);
        // CCPaySdk accepts an empty channel token, but SdkServer answers success false, and its
        // message is expected as the event's data.
        sdk.account = new SdkUser("u1", "");
        plugin.login(activity);
        assertEquals("channel token is empty", awaitEvent(1, LOGIN_FAILED));
        // The previous attempt left CCPaySdk signed in; once the server is stopped, the third
        // login fails at verification.
        sdk.logout(activity);
        SdkServer.stop();
        plugin.login(activity);
        awaitEvent(2, LOGIN_FAILED);
        // None of the three failures may set a current user.
        assertNull(plugin.getCurrentUser());
    }

    @Test
    public void channelLogoutCommitsTheFlagAndRestarts() throws Exception {
        // Registers a launcher activity for this package; without one, getLaunchIntentForPackage
        // gives null and restartApp cannot build its intent.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        login();
        // Signs out in CCPaySdk, then plays the SDK's side by firing the logout listener that the
        // plugin registered.
        sdk.logout(activity);
        sdk.logoutListener.onLoginOut();
        waitFor(() -> true);
        // A channel logout is expected to store showLoginDialog as 1 in the "ccpay_setting"
        // preferences, show a toast and restart through the launcher with FLAG_ACTIVITY_NEW_TASK.
        assertEquals(1, activity.getSharedPreferences("ccpay_setting", 0).getInt("showLoginDialog", 0));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After a channel logout, the next login is expected not to be silent.
        plugin.login(activity);
        assertFalse(sdk.lastSilentLogin);
    }

    @Test
    public void logoutClearsTheUserAndSendsEvent23() throws Exception {
        login();
        plugin.logout(activity);
        // 23 is LOGOUT, sent with null data; event 0 was the login.
        assertNull(awaitEvent(1, 23));
        assertNull(plugin.getCurrentUser());
        assertFalse(sdk.isLogin());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payHandsTheOrderToTheSdkAndMapsItsAnswers() throws Exception {
        // CCPaySdk answers 203 at once, which is expected as PAY_CANCEL; the test then plays the
        // SDK's side, with 200 expected as PAY_SUCCESS and 202 as PAY_FAILED.
        plugin.pay(activity, new PayParams("{\"partnerTransactionNo\":\"o1\",\"customAmount\":\"6\",\"productId\":\"p1\",\"ext\":\"x\"}"));
        // The order in pay4OLGame's argument order: order number, product id, product name
        // (expected empty), amount and ext.
        assertEquals(Arrays.asList("o1", "p1", "", "6", "x"), sdk.lastOrder);
        // The role data sent with pay is expected to be type 4.
        assertEquals(4, sdk.lastPlayUserInfo.dataType);
        awaitEvent(0, PAY_CANCEL);
        sdk.payListener.onPayResult(200, "", "o1");
        awaitEvent(1, PAY_SUCCESS);
        sdk.payListener.onPayResult(202, "", "o1");
        awaitEvent(2, PAY_FAILED);
    }

    @Test
    public void payWithEmptyDataSendsNothingAndBadJsonAFailure() throws Exception {
        // An empty order must send no event at all, while unparseable JSON sends PAY_FAILED.
        plugin.pay(activity, new PayParams(""));
        assertTrue(events.isEmpty());
        plugin.pay(activity, new PayParams("{not json"));
        awaitEvent(0, PAY_FAILED);
    }

    @Test
    public void submitGameInfoParsesEachNumberOnItsOwn() {
        plugin.onSubmitGameInfo(new GameInfo("7", "", "r1", "", "30"));
        // The expected text shows the server id in both server fields and the role id in both role
        // fields, with vip "1", although the names passed are empty.
        assertEquals("PlayUserInfo{type=3, server=7 7, role=r1 r1, level=30, vip=1}", sdk.lastPlayUserInfo.toString());
        // An unparseable server id and an empty role id leave server 7 and role r1 as before,
        // while the level still becomes 31.
        plugin.onSubmitGameInfo(new GameInfo("x", "", "", "", "31"));
        assertEquals("PlayUserInfo{type=3, server=7 7, role=r1 r1, level=31, vip=1}", sdk.lastPlayUserInfo.toString());
    }

    @Test
    public void exitSubmitsType5FinishesActivitiesAndTellsTheListener() {
        // A second tracked activity, to check that exit finishes every tracked activity and not
        // only the one it is passed.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(other);
        boolean[] told = new boolean[1];
        plugin.exit(activity, new GameInfo("", "", "r2", "", "5"), () -> told[0] = true);
        // The role data sent with exit is type 5; an empty server id is expected to give server 1.
        assertEquals("PlayUserInfo{type=5, server=1 1, role=r2 r2, level=5, vip=1}", sdk.lastPlayUserInfo.toString());
        assertTrue(other.isFinishing());
        assertTrue(told[0]);
    }

    @Test
    public void activityCallbacksReachTheSdkAndTrackTheCurrentActivity() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(other);
        // onCreate makes the new activity current, and onResume makes the first one current again.
        assertSame(other, AbsSDKPlugin.getCurrentActivity());
        plugin.onResume(activity);
        assertSame(activity, AbsSDKPlugin.getCurrentActivity());
        plugin.onRestart(activity);
        plugin.onStart(activity);
        plugin.onPause(activity);
        plugin.onStop(activity);
        plugin.onNewIntent(activity, new Intent());
        plugin.onActivityResult(activity, 1, 0, null);
        plugin.onDestroy(activity);
        // No onCreate entry is expected, although onCreate ran here and in setUp; onNewIntent
        // reaches the SDK as handleIntent.
        assertEquals(Arrays.asList("onResume", "onRestart", "onStart", "onPause", "onStop", "handleIntent",
                "onActivityResult", "onDestroy"), sdk.calls);
    }

    @Test
    public void playUserInfoOfType1CarriesNoRoleFields() {
        // Type 1 leaves roleID null, while type 2 gives "1".
        assertNull(plugin.getPlayUserInfo(1).roleID);
        assertEquals("1", plugin.getPlayUserInfo(2).roleID);
    }

    @Test
    public void tokenFetcherSendsTheKeyResolvedOnceAndReturnsTheAnswer() throws Exception {
        Hashtable<String, Object> deviceInfo = new Hashtable<String, Object>();
        deviceInfo.put("token", "t1");
        deviceInfo.put("usdkUserId", "ccpay_u1");
        TokenFetcher fetcher = new TokenFetcher();
        // The answer's token field holds the server's JSON text.
        JSONObject answer = new JSONObject(fetcher.requestToken(deviceInfo).getToken());
        assertEquals("usdk-ccpay_u1", answer.getString("uniqueKey"));
        // A new fetcher sends the live key.
        assertEquals("live-app-key", SdkServer.lastKey);
        // Switching to sandbox after the first request keeps the key already resolved.
        fetcher.setSandbox(true);
        fetcher.requestToken(deviceInfo);
        assertEquals("live-app-key", SdkServer.lastKey);
        // A fetcher set to sandbox before its first request sends the sandbox key.
        TokenFetcher sandbox = new TokenFetcher();
        sandbox.setSandbox(true);
        assertTrue(sandbox.requestToken(deviceInfo).isSuccess());
        assertEquals("sandbox-app-key", SdkServer.lastKey);
        // An explicit key overrides both.
        sandbox.requestToken("given-key", deviceInfo);
        assertEquals("given-key", SdkServer.lastKey);

        // Null device info and a stopped server both give null rather than an exception.
        assertNull(fetcher.requestToken(null));
        assertNull(fetcher.requestToken("given-key", null));
        SdkServer.stop();
        assertNull(fetcher.requestToken(deviceInfo));
        assertNull(fetcher.requestToken("given-key", deviceInfo));
    }
}
