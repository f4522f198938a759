package com.obdero.hero3d;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.GooglePlayBilling;
import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import example.gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app as a device would: the stand-in game server on loopback, the launcher activity
 * started from the manifest, and the screens the app starts brought up in turn. Robolectric keeps
 * the app's classes between tests, so the statics they hold are reset first.
 */
public class GameHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final GameServer server;
    public ActivityController<? extends Activity> controller;

    private GameHarness() throws Exception {
        resetStatics();
        server = GameServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
    }

    public static GameHarness create() throws Exception {
        return new GameHarness();
    }

    /**
     * Starts the manifest's MAIN/LAUNCHER activity, as the launcher does.
     */
    public WaterUnityPlayerActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        idle();
        return (WaterUnityPlayerActivity) controller.get();
    }

    /**
     * Brings up the next activity the app started, or fails when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T nextActivity(Class<T> expected) throws Exception {
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    public void stop() {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main thread until the condition holds, while the app's requests run on their
     * worker threads.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * What the game's scripts received, each as "object.method(message)".
     */
    public static List<String> gameMessages() {
        return logs("Unity");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static void waitForGameMessage(final String message) throws Exception {
        waitFor(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gameMessages().contains(message);
            }
        });
    }

    public static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }

    public static void type(Activity activity, int id, String text) {
        GameHarness.<TextView>view(activity, id).setText(text);
    }

    public static void click(Activity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    private static void resetStatics() throws Exception {
        setStatic(com.obdero.platform.api.PlatformMgr.class, "mInstance", null);
        setStatic(com.obdero.platform.api.GlobalVar.class, "mInstance", null);
        setStatic(com.obdero.platform.OBBDownload.class, "isDownloading", false);
        setStatic(com.rensara.sdk.api.EGSDKImpl.class, "mInstance", null);
        setStatic(com.rensara.sdk.mgr.EGSDKMgr.class, "mInstance", null);
        setStatic(com.rensara.sdk.mgr.NetWorkMgr.class, "mInstance", null);
        setStatic(com.rensara.sdk.mgr.NetWorkMgr.class, "egpoint", "-100");
        setStatic(com.rensara.sdk.mgr.AccountMgr.class, "mInstance", null);
        setStatic(com.rensara.sdk.third.fbv4.Fb.class, "mFb", null);
        setStatic(com.rensara.sdk.third.fbv4.Fb.FbUserInfo.class, "Name", null);
        setStatic(com.rensara.sdk.third.fbv4.Fb.FbUserInfo.class, "Btoken", null);
        setStatic(com.rensara.sdk.activity.NewMainDialogActivity.class, "mInstance", null);
        setStatic(com.rensara.sdk.activity.Center.class, "isFirst", true);
        setStatic(com.rensara.utils.UiUtil.class, "mDialog", null);
        AccessToken.setCurrentAccessToken(null);
        GoogleApiClient.setSignedIn(false);
        GooglePlayBilling.setPurchase(null, null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
