package com.obdero.hero3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.vending.billing.GooglePlayBilling;
import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.NewMainDialogActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import example.gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app as a device would: the stand-in game server on loopback, the launcher activity
 * started from the manifest, and the screens the app starts brought up in turn. Robolectric keeps
 * the app's classes between tests, so the statics they hold are reset first. Used as a JUnit
 * rule.
 */
public class GameHarness extends ExternalResource {
    public Application app;
    public GameServer server;
    public ActivityController<? extends Activity> controller;
    private final List<ActivityController<? extends Activity>> mOpen = new ArrayList<ActivityController<? extends Activity>>();

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before anything runs, so no singleton from an earlier test leaks in.
        resetStatics();
        // Every test starts signed out of Facebook and Google, with no purchase set.
        AccessToken.setCurrentAccessToken(null);
        GoogleApiClient.setSignedIn(false);
        GooglePlayBilling.setPurchase(null, null);
        server = GameServer.start();
        // A fixed ANDROID_ID, so EGUtil.getDeviceId returns "device-0001" in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Starts the manifest's MAIN/LAUNCHER activity, as the launcher does.
     */
    public WaterUnityPlayerActivity launch() throws Exception {
        // Null when the manifest has no launcher activity, and the next line then throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        mOpen.add(controller);
        idle();
        // The launcher activity must be a WaterUnityPlayerActivity, or the cast fails.
        return (WaterUnityPlayerActivity) controller.get();
    }

    /**
     * The app's process ends and the launcher starts it again: what it saved stays.
     */
    public WaterUnityPlayerActivity restart() throws Exception {
        for (ActivityController<? extends Activity> c : mOpen) {
            // Only finished here; the idle below destroys them.
            c.get().finish();
        }
        idle();
        // Process death wipes statics, but SharedPreferences stay, as on a device.
        resetStatics();
        // Otherwise nextActivity would take intents started before the restart.
        shadowOf(app).clearNextStartedActivities();
        return launch();
    }

    /**
     * Brings up the next activity the app started, or fails when there is none.
     */
    public <T extends Activity> T nextActivity(Class<T> expected) throws Exception {
        // Idle first, so starts the app posts on the main thread have happened.
        idle();
        // Takes only the oldest start not yet taken; any other screen in its place fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> started = Robolectric.buildActivity(expected, next).setup();
        mOpen.add(started);
        idle();
        return started.get();
    }

    /**
     * Runs the main thread's work, and destroys the activities that finished, as Android does.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Loops over a copy, since finished controllers are removed from mOpen inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(mOpen)) {
            if (c.get().isFinishing()) {
                mOpen.remove(c);
                c.pause().stop().destroy();
                // Idled after each destroy, since teardown may post work to the main thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    public void grantStorage() {
        // Granted at app level, so checkSelfPermission passes with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The game asks to log in, and the SDK's login dialog opens.
     */
    public NewMainDialogActivity openLogin() throws Exception {
        PlatformMgr.call("User", "Login", "");
        return nextActivity(NewMainDialogActivity.class);
    }

    /**
     * A fresh install's first login: the player taps "Quick play" on the entry screen and plays
     * as a guest of this device. Returns what the game received.
     */
    public String quickPlay() throws Exception {
        // Counted before logging in, so an earlier LoginResult is not taken for this one.
        int before = loginResults().size();
        grantStorage();
        NewMainDialogActivity dialog = openLogin();
        click(dialog, R.id.eg_new_login_entry_firstlogin);
        return waitForLogin(before);
    }

    /**
     * The player logs in with an account from the login screen.
     */
    public String logInWithAccount(String name, String password) throws Exception {
        int before = loginResults().size();
        grantStorage();
        NewMainDialogActivity dialog = openLogin();
        click(dialog, R.id.eg_new_login_entry_eglogin);
        type(dialog, R.id.eg_new_account_login_username, name);
        type(dialog, R.id.eg_new_account_login_pwd, password);
        click(dialog, R.id.eg_new_account_login_eglogin);
        return waitForLogin(before);
    }

    /**
     * Waits for the game's LoginResult after the given count of them, and returns it.
     */
    public String waitForLogin(final int before) throws Exception {
        waitFor("LoginResult", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginResults().size() > before;
            }
        });
        return loginResults().get(before);
    }

    /**
     * The player answers the activity's last permission prompt.
     */
    public void answerPermissions(Activity activity, boolean grant) {
        // Null if the activity asked for nothing, and the lines below then throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The system's permission prompt is itself a started screen.
        while (shadowOf(app).peekNextStartedActivity() != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shadowOf(app).peekNextStartedActivity().getAction())) {
            shadowOf(app).getNextStartedActivity();
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // A grant is recorded on the app so later checks see it; a denial stores nothing.
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Delivered straight to the activity, as the system would after the prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * The screen the activity started for a result, with that action, closes with this answer.
     */
    public void answerScreen(Activity activity, String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the oldest screen not yet taken is checked, so results must be answered in order.
        if (started == null || !action.equals(started.intent.getAction())) {
            fail("expected a screen " + action + " to start, got " + (started == null ? null : started.intent));
        }
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    public static List<String> loginResults() {
        List<String> results = new ArrayList<String>();
        for (String m : gameMessages()) {
            // Matched by prefix, so any arguments after LoginResult count.
            if (m.startsWith("GameRoot.callUnityFromAndroid(Act=LoginResult")) {
                results.add(m);
            }
        }
        return results;
    }

    /**
     * Idles the main thread until the condition holds, while the app's requests run on their
     * worker threads; it idles once more after the condition holds, so that what a worker posted
     * before then (a finish, say) has run too.
     */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 10-second deadline, polled every 5 ms in real time, since the requests run on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                idle();
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The loaded platform module of that class.
     */
    public static <T> T module(Class<T> type) throws Exception {
        // mModules is private, so it is read by reflection; renaming the field breaks this.
        Field field = PlatformMgr.class.getDeclaredField("mModules");
        field.setAccessible(true);
        // The first module of that class in list order wins.
        for (Object module : (List<?>) field.get(PlatformMgr.getInstance())) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        fail("no module " + type.getSimpleName());
        // Unreached: fail throws first.
        return null;
    }

    /**
     * What the game's scripts received, each as "object.method(message)".
     */
    public static List<String> gameMessages() {
        return logs("Unity");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Holds every message logged so far under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public void waitForGameMessage(final String message) throws Exception {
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
        // Set directly, with no key events.
        GameHarness.<TextView>view(activity, id).setText(text);
    }

    public void click(Activity activity, int id) {
        view(activity, id).performClick();
        // Idled after the click, so its main-thread work has run.
        idle();
    }

    /**
     * A link off the centre's own site opens in the browser, and one on it loads in the page.
     */
    public void outsideLinksOpenInTheBrowser(WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The host decides: center.mngo.com in the path of example.org still counts as outside.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/center.mngo.com"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/center.mngo.com", browser.getDataString());
        // A link on the site returns true as well, but loads in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://center.mngo.com/user/bind"));
        assertEquals("https://center.mngo.com/user/bind", shadowOf(web).getLastLoadedUrl());
    }

    private static void resetStatics() throws Exception {
        setStatic(com.obdero.platform.api.PlatformMgr.class, "mInstance", null);
        setStatic(com.obdero.platform.api.GlobalVar.class, "mInstance", null);
        setStatic(com.obdero.platform.OBBDownload.class, "isDownloading", false);
        setStatic(com.rensara.sdk.api.EGSDKImpl.class, "mInstance", null);
        setStatic(com.rensara.sdk.mgr.EGSDKMgr.class, "mInstance", null);
        setStatic(com.rensara.sdk.mgr.NetWorkMgr.class, "mInstance", null);
        // egpoint goes back to its starting value, not to null.
        setStatic(com.rensara.sdk.mgr.NetWorkMgr.class, "egpoint", "-100");
        setStatic(com.rensara.sdk.mgr.AccountMgr.class, "mInstance", null);
        setStatic(com.rensara.sdk.third.fbv4.Fb.class, "mFb", null);
        setStatic(com.rensara.sdk.third.fbv4.Fb.FbUserInfo.class, "Name", null);
        setStatic(com.rensara.sdk.third.fbv4.Fb.FbUserInfo.class, "Btoken", null);
        setStatic(com.rensara.sdk.activity.NewMainDialogActivity.class, "mInstance", null);
        // isFirst starts true, as in a fresh process.
        setStatic(com.rensara.sdk.activity.Center.class, "isFirst", true);
        setStatic(com.rensara.utils.UiUtil.class, "mDialog", null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields; a Boolean is unboxed for a boolean field.
        field.set(null, value);
    }
}
