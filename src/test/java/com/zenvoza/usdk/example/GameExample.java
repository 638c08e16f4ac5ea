/*
 * Runs the whole game flow once against CCPaySdk and the local SdkServer, printing each step
 * instead of asserting. The Robolectric controller drives the activity's lifecycle, and each step
 * is forwarded to the plugin by hand, as a game activity would do. After each call the example
 * prints the events heard, the current user and what CCPaySdk last received. waitFor idles the
 * main looper until login or logout shows its result.
 */
package com.zenvoza.usdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lion.ccpay.sdk.CCPaySdk;
import com.lion.ccsdk.SdkUser;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.plugin.CCPaySDKPlugin;
import com.zenvoza.usdk.server.SdkServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part, under Robolectric: a game activity that joins the plug-in, and a player who logs
 * in, submits role data, pays, logs out, logs in again and exits. Run: mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // Does nothing if the server is already running.
        SdkServer.start();
        CCPaySdk sdk = CCPaySdk.getInstance();
        // Without an account, CCPaySdk's login fails.
        sdk.account = new SdkUser("player-1", "channel-token-1");
        var controller = Robolectric.buildActivity(Activity.class);
        Activity game = controller.get();
        CCPaySDKPlugin plugin = new CCPaySDKPlugin(game);
        // Prints the user id when the data is a UserInfo, and the data as it is otherwise, null
        // included.
        plugin.setEventListener((code, data) -> System.out.println("game heard event " + code + ": "
                + (data instanceof UserInfo ? ((UserInfo) data).getUserId() : data)));
        // the game's activity callbacks, each forwarded to the plug-in
        controller.create();
        // onCreate records the game activity and makes it current; onResume below makes it current
        // again.
        plugin.onCreate(game);
        controller.start();
        plugin.onStart(game);
        controller.resume();
        plugin.onResume(game);

        System.out.println("-- log in");
        plugin.login(game);
        // If the user never appears, waitFor returns quietly and the next line throws
        // NullPointerException.
        waitFor(() -> plugin.getCurrentUser() != null);
        System.out.println("current user " + plugin.getCurrentUser().getUserId() + ", token " + plugin.getCurrentUser().getToken());

        System.out.println("-- submit role data");
        // Server "3" and role level "12", passed as text.
        GameInfo info = new GameInfo("3", "Dawn", "role-42", "Aster", "12");
        plugin.onSubmitGameInfo(info);
        System.out.println("SDK received " + sdk.lastPlayUserInfo);

        System.out.println("-- pay");
        // CCPaySdk answers every pay with 203 at once, which the plugin test expects the game to
        // hear as PAY_CANCEL; the printed role data is what went with the order.
        plugin.pay(game, new PayParams("{\"partnerTransactionNo\":\"order-1001\",\"customAmount\":\"6\",\"productId\":\"gems-60\",\"ext\":\"role-42\"}"));
        System.out.println("SDK received " + sdk.lastPlayUserInfo);

        System.out.println("-- log out");
        plugin.logout(game);
        // Waits for the logout toast, which shows only once the main looper runs what was posted
        // to it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; current user " + plugin.getCurrentUser());

        System.out.println("-- log in again");
        plugin.login(game);
        waitFor(() -> plugin.getCurrentUser() != null);
        System.out.println("current user " + plugin.getCurrentUser().getUserId() + ", token " + plugin.getCurrentUser().getToken());

        System.out.println("-- exit");
        // The listener's line and game.isFinishing show whether exit closed the tracked
        // activities.
        plugin.exit(game, info, () -> System.out.println("IExitGameListener.onSdkExit called"));
        System.out.println("SDK received " + sdk.lastPlayUserInfo + "; game finishing: " + game.isFinishing());
    }

    /** Runs the main looper until done, as the game's UI thread would. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a looper idle, about five seconds; it never
        // fails, so a timeout only shows in what follows.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
