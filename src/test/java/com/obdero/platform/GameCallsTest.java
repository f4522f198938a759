/*
 * Checks the calls the game makes into the Mngo and Common modules once setUp has launched the
 * activity, and what then reaches the game side and each analytics log. Flows that open a screen,
 * such as a Facebook share or login or a permission request, are finished by answering them
 * through the harness. Their outcome arrives as a callUnityFromAndroid message, read with last()
 * or picked out by audioResults(). The Result codes seen here are 0 for success, -1 for a
 * cancelled login or a refused permission, and -2 for a cancelled share.
 */
package com.obdero.platform;

import static com.obdero.hero3d.GameHarness.gameMessages;
import static com.obdero.hero3d.GameHarness.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.obdero.hero3d.WaterUnityPlayerActivity;
import com.obdero.platform.api.PlatformMgr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * Module arguments are pipe-separated Key=Value pairs, and the share call reads Title, Desc,
     * Link and Image from them.
     */
    private static final String SHARE = "Title=I won|Desc=A new record|Link=http://game.example/win|Image=http://game.example/win.png";
    @Rule
    public final GameHarness h = new GameHarness();
    private WaterUnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        game = h.launch();
    }

    @Test
    public void aSharedLinkIsReportedToTheGame() throws Exception {
        // A current token that grants publish_actions lets ShareDirect open the share screen
        // directly instead of a login first.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Alice", "tfb-1", Arrays.asList("publish_actions")));

        PlatformMgr.call("Mngo", "ShareDirect", SHARE);
        // Queued work runs so the share screen has been opened before it is answered.
        h.idle();
        h.answerScreen(game, ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));

        // A posted share reports Result=0 and logs share_success; the cancel test below shows that
        // event is not logged otherwise.
        assertEquals("GameRoot.callUnityFromAndroid(Act=FacebookShareResult|Result=0)", last(gameMessages()));
        assertTrue(logs("AppEventsLogger").contains("logEvent share_success"));
    }

    @Test
    public void aCancelledShareOrNoFacebookUserIsReportedToo() throws Exception {
        // With no Facebook token, ShareDirect opens the login screen first, and cancelling that
        // login reports -1.
        PlatformMgr.call("Mngo", "ShareDirect", SHARE);
        h.answerScreen(game, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("GameRoot.callUnityFromAndroid(Act=FacebookShareResult|Result=-1)", last(gameMessages()));

        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Alice", "tfb-1", Arrays.asList("publish_actions")));
        PlatformMgr.call("Mngo", "ShareDirect", SHARE);
        h.idle();
        h.answerScreen(game, ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        // Once logged in, a cancelled share screen reports -2, which keeps it apart from the -1 of
        // a cancelled login.
        assertEquals("GameRoot.callUnityFromAndroid(Act=FacebookShareResult|Result=-2)", last(gameMessages()));
        assertFalse(logs("AppEventsLogger").contains("logEvent share_success"));
    }

    @Test
    public void roleReportsReachCrashReportsAnalyticsAndFacebook() throws Exception {
        // quickPlay returns text that contains "Uid=<digits>"; the regex keeps only the digits, so
        // the same uid can be checked in each log.
        String uid = h.quickPlay().replaceAll(".*Uid=(\\d+).*", "$1");

        // A NewRole report sets Crashlytics keys, sends Create_Role to Firebase with renamed
        // lower-case keys plus the uid, and sends it to AppsFlyer with the raw keys. The LevelUp
        // report then gives Facebook the level as 12.0.
        PlatformMgr.call("Mngo", "ReportInfo", "RoleId=r1|UserName=Hero|ServerId=s1|ServerName=Alpha|SendType=NewRole");
        PlatformMgr.call("Mngo", "ReportInfo", "RoleId=r1|ServerId=s1|SendType=LevelUp|RoleLv=12");

        assertTrue(logs("Crashlytics").containsAll(Arrays.asList("setUserIdentifier " + uid, "setString RoleId=r1", "setString ServerId=s1")));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent Create_Role {item_name=Create_Role, roleId=r1, "
                + "roleName=Hero, serverId=s1, serverName=Alpha, uid=" + uid + "}"));
        assertTrue(logs("AppsFlyerLib").contains("trackEvent Create_Role {EventName=Create_Role, RoleId=r1, "
                + "SendType=NewRole, ServerId=s1, ServerName=Alpha, UserName=Hero}"));
        assertTrue(logs("AppEventsLogger").contains("logEvent fb_mobile_level_achieved 12.0"));
    }

    @Test
    public void eventsGoToAppsFlyerAndMilestonesAlsoToFirebaseAndFacebook() throws Exception {
        // Every Event goes to AppsFlyer with all of its pairs. Only Game_Loading_Start also
        // reaches Firebase, with each key's first letter lower-cased (EventDesc becomes
        // eventDesc), and Facebook; Shop_Open reaches neither.
        PlatformMgr.call("Mngo", "Event", "EventName=Game_Loading_Start|EventDesc=boot");
        PlatformMgr.call("Mngo", "Event", "EventName=Shop_Open|Tab=gems");

        assertEquals(Arrays.asList("trackEvent Game_Loading_Start {EventDesc=boot, EventName=Game_Loading_Start}",
                "trackEvent Shop_Open {EventName=Shop_Open, Tab=gems}"), trackedEvents());
        assertEquals(Arrays.asList("logEvent Game_Loading_Start {eventDesc=boot, eventName=Game_Loading_Start}"),
                logs("FirebaseAnalytics"));
        assertTrue(logs("AppEventsLogger").contains("logEvent Game_Loading_Start"));
        assertFalse(logs("AppEventsLogger").contains("logEvent Shop_Open"));
    }

    @Test
    public void aPurchaseIsReportedInMajorUnits() throws Exception {
        // Money is in minor units: 1234567 becomes 12345.67 for Facebook and Firebase, but
        // AppsFlyer gets the grouped "12,345.67". Firebase shows uid=null because no login
        // happened in this test.
        PlatformMgr.call("Mngo", "ReportPurchasEvent", "Money=1234567|Currency=USD");

        assertTrue(logs("AppEventsLogger").contains("logPurchase 12345.67 USD"));
        assertTrue(trackedEvents().contains("trackEvent af_purchase {af_currency=USD, af_revenue=12,345.67}"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent ecommerce_purchase {currency=USD, price=12345.67, uid=null}"));
    }

    @Test
    public void minorUnitsBecomeGroupedMajorUnits() throws Exception {
        // The results show a shift of two decimal places, always with two decimals and comma
        // grouping: 5 gives 0.05, 1234567 gives 12,345.67, and a sign is kept, so -12345 gives
        // -123.45.
        Mngo mngo = GameHarness.module(Mngo.class);

        assertEquals("0.05", mngo.changeToYuan("5"));
        assertEquals("0.12", mngo.changeToYuan("12"));
        assertEquals("123.45", mngo.changeToYuan("12345"));
        assertEquals("12,345.67", mngo.changeToYuan("1234567"));
        assertEquals("-123.45", mngo.changeToYuan("-12345"));
    }

    @Test
    public void theMicrophoneIsAskedForAndTheAnswerReported() throws Exception {
        // The call returns "" at once and asks with request code 100. The list shows a -1 sent
        // when asking and a 0 after the grant; the second call, with the permission already held,
        // sends 0 straight away.
        assertEquals("", PlatformMgr.call("Mngo", "requestAudioPermission", ""));
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        h.answerPermissions(game, true);
        assertEquals(Arrays.asList(audioResult("-1"), audioResult("0")), audioResults());

        PlatformMgr.call("Mngo", "requestAudioPermission", "");
        assertEquals(Arrays.asList(audioResult("-1"), audioResult("0"), audioResult("0")), audioResults());
    }

    @Test
    public void aRefusedMicrophoneExplainsOrLeadsToSettings() throws Exception {
        // With a rationale due, the call shows the module's own tips dialog, and its positive
        // button asks again with code 100. A later denial with no rationale due reports -1 and
        // shows the settings dialog, which uses the SDK's tips string instead.
        shadowOf(h.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        PlatformMgr.call("Mngo", "requestAudioPermission", "");
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.mngo_string_user_permission_tips_content), message(rationale));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);

        shadowOf(h.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        h.answerPermissions(game, false);
        assertEquals(Arrays.asList(audioResult("-1"), audioResult("-1")), audioResults());
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.eg_string_user_permission_tips_content), message(settings));
    }

    @Test
    public void theGameCanQueryPlatformFacts() throws Exception {
        assertEquals("1", PlatformMgr.call("Mngo", "GetPlatformId", ""));
        assertEquals("US", PlatformMgr.call("Mngo", "getCountry", ""));
        assertEquals("", PlatformMgr.call("Common", "setNotificationTag", "Tag=daily"));
        assertEquals("", PlatformMgr.call("Common", "deleteNotificationTag", "Tag=daily"));

        byte[] cert = {1, 2, (byte) 0xab, (byte) 0xcd};
        // The package's signature is replaced with these bytes, and getSignMd5 must return the
        // same lower-case hex MD5 that md5() computes over them.
        shadowOf(h.app.getPackageManager()).getInternalMutablePackageInfo(h.app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
        assertEquals(md5(cert), PlatformMgr.call("Mngo", "getSignMd5", ""));

        // Before the library file exists the call returns ""; once lib/libil2cpp.so is written
        // under the app's data directory (the parent of getFilesDir), it returns that file's MD5.
        assertEquals("", PlatformMgr.call("Common", "getSoFileMd5", ""));
        File so = new File(h.app.getFilesDir().getParent() + "/lib/libil2cpp.so");
        so.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(so);
        out.write(cert);
        out.close();
        assertEquals(md5(cert), PlatformMgr.call("Common", "getSoFileMd5", ""));
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it with leading
        // zeros so a digest that starts with zero bytes still gives 32 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static String audioResult(String code) {
        return "GameRoot.callUnityFromAndroid(Act=requestAudioPermissionResult|Result=" + code + ")";
    }

    /**
     * Keeps only the audio-permission results in the order they were sent, so a test can compare
     * the whole sequence.
     */
    private static java.util.List<String> audioResults() {
        return gameMessages().stream().filter(m -> m.contains("requestAudioPermissionResult"))
                .collect(java.util.stream.Collectors.toList());
    }

    private static java.util.List<String> trackedEvents() {
        return logs("AppsFlyerLib").stream().filter(m -> m.startsWith("trackEvent"))
                .collect(java.util.stream.Collectors.toList());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Throws on an empty list, so a missing game message fails the test here.
     */
    private static String last(java.util.List<String> list) {
        return list.get(list.size() - 1);
    }
}
