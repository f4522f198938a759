/*
 * Launches the game activity through the harness rule and checks how the platform layer is wired
 * up: the content view is a Unity player, the named modules answer calls, and the SDK fetches
 * server parameters and logs its analytics set-up. Later tests add a Recorder module to
 * PlatformMgr after launch and then drive callbacks through the harness controller or straight on
 * the activity. Recorder.calls then shows the exact order in which the activity forwarded each
 * callback. Each test launches before it adds modules or calls PlatformMgr.
 */
package com.obdero.hero3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Rule
    public final GameHarness h = new GameHarness();

    @Test
    public void launcherStartsTheGameWithItsModulesAndTheSdk() throws Exception {
        // The server hands back thirdpay=only, which differs from the "no" fallback passed to
        // getParam below, so the wait can only end once the SDK has stored the server's value.
        h.server.setParam("thirdpay", "only");
        final WaterUnityPlayerActivity game = h.launch();

        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // An unknown action still returns CALL_RESULT_SUCCESS for each of these names; the test
        // takes that as evidence that every one of them is registered.
        for (String module : new String[]{"Mngo", "OBBDownload", "Common", "AppsFlyer"}) {
            assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.call(module, "NoSuchAction", ""));
        }
        // Call results are strings, so Exit answers "false" and the platform id is "1" rather than
        // a boolean or a number.
        assertEquals("false", PlatformMgr.call("User", "Exit", ""));
        assertEquals("1", PlatformMgr.call("Default", "GetPlatformId", ""));
        // The SDK stores the parameters asynchronously, so this polls until the stored value turns
        // from the fallback "no" into "only".
        h.waitFor("the server params", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "only".equals(EGUtil.getParam(game, "thirdpay", "no"));
            }
        });
        // requests() holds entries written as method, space and path.
        assertTrue(h.server.requests().contains("GET /gamepaysdk/pay/sdk/google_key/get"));
        assertTrue(GameHarness.logs("Fabric").contains("with Crashlytics"));
        assertTrue(GameHarness.logs("CrashReport").contains("initCrashReport YOUR_BUGLY_APP_ID"));
        assertTrue(GameHarness.logs("AppsFlyerLib").contains("init YOUR_APPSFLYER_DEV_KEY"));
    }

    @Test
    public void activityCallbacksReachEveryModuleAndTheSdk() throws Exception {
        WaterUnityPlayerActivity game = h.launch();
        Recorder recorder = new Recorder();
        PlatformMgr.getInstance().addModule(recorder);

        // The expected list has "start" right after "restart", because restarting an activity also
        // starts it again.
        h.controller.pause().stop().restart().resume().windowFocusChanged(true)
                .newIntent(new Intent("next"));
        Bundle saved = new Bundle();
        h.controller.saveInstanceState(saved);
        // These two callbacks go straight to the activity rather than through the controller; a
        // null intent and empty arrays are enough for them to be forwarded.
        game.onActivityResult(1, 2, null);
        game.onRequestPermissionsResult(3, new String[0], new int[0]);

        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "focus", "intent",
                "save", "result", "permissions"), recorder.calls);
        // The key comes from the SDK's Facebook part, so this shows that saving state also reaches
        // the SDK and not only the modules.
        assertTrue(saved.containsKey("com.rensara.sdk.third.fb.any:PendingAction"));
    }

    @Test
    public void lowMemoryIsToldToTheGame() throws Exception {
        h.launch().onLowMemory();

        // gameMessages() lists the strings sent to the Unity side, written as the receiving method
        // with its argument.
        assertTrue(GameHarness.gameMessages().contains("GameRoot.applicationDidReceiveMemoryWarning()"));
    }

    @Test
    public void destroyTearsDownEveryModuleAndClearsTheSharedValues() throws Exception {
        h.launch();
        Recorder recorder = new Recorder();
        PlatformMgr.getInstance().addModule(recorder);
        PlatformMgr.getInstance().addVar("level", 7);

        // User/Destroy is the teardown path: it reaches onDestroy even on a module added after
        // launch, drops the shared var set just before, and leaves the SDK with no context.
        PlatformMgr.call("User", "Destroy", "");

        assertEquals(Arrays.asList("destroy"), recorder.calls);
        assertNull(PlatformMgr.getInstance().getVar("level"));
        assertNull(EGSDKImpl.getInstance().getContext());
    }

    @Test
    public void actionsWithoutTheirOwnHandlerReachTheGameAsTheyAre() throws Exception {
        h.launch();

        // No module handles BindUserResult, yet the call does not fail; the action name and its
        // parameters reach the game joined as "Act=BindUserResult|Result=0".
        assertNotEquals(PlatformMgr.CALL_RESULT_FAIL, PlatformMgr.call("Native", "BindUserResult", "Result=0"));

        assertTrue(GameHarness.gameMessages().contains("GameRoot.callUnityFromAndroid(Act=BindUserResult|Result=0)"));
    }

    /**
     * A module that notes which callbacks reach it.
     */
    static class Recorder extends Module {
        /**
         * Each callback appends its name in arrival order; the tests compare the whole list, so a
         * repeated or missing callback fails them.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onRestart() {
            calls.add("restart");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            calls.add("focus");
        }

        @Override
        public void onNewIntent(Intent intent) {
            calls.add("intent");
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            calls.add("save");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permissions");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }
}
