/*
 * Drives the SDK's login flows through the dialogs of NewMainDialogActivity. These cover quick
 * play as a guest, account login and registration, Facebook login, automatic login after a
 * restart, logout, account switching and exit. Each success shows up as a LoginResult game message
 * carrying the user's short uid, collected by loginResults(). The fake GameServer holds the users
 * and the requests it received. Analytics calls are checked through the harness logs and failures
 * through toasts. Toasts are waited for because server answers arrive asynchronously.
 */
package com.rensara.sdk;

import static com.obdero.hero3d.GameHarness.gameMessages;
import static com.obdero.hero3d.GameHarness.loginResults;
import static com.obdero.hero3d.GameHarness.logs;
import static com.obdero.hero3d.GameHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.utils.EGUtil;

import example.gameserver.GameServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final GameHarness h = new GameHarness();

    @Before
    public void setUp() throws Exception {
        h.launch();
    }

    @Test
    public void quickPlayOnAFreshInstallLogsInAGuestAndTheGameHearsOnce() throws Exception {
        // openLogin shows the entry dialog. Quick play needs the permission answer before a guest
        // is created.
        NewMainDialogActivity entry = h.openLogin();
        h.click(entry, R.id.eg_new_login_entry_firstlogin);
        h.answerPermissions(entry, true);
        // waitForLogin is given the number of results already seen and returns the next one.
        String result = h.waitForLogin(0);

        GameServer.User guest = h.server.users().get(0);
        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + guest.shortUid + ")", result);
        assertNull(guest.username);
        assertTrue(entry.isDestroyed());
        // Creating the platform uid is tracked exactly once in each analytics library.
        assertEquals(1, count(logs("AppsFlyerLib"), "trackEvent Create_Platform_Uid"));
        assertEquals(1, count(logs("FirebaseAnalytics"), "logEvent Create_Platform_Uid"));

        // A second Login while logged in starts no screen. It repeats the same result to the game
        // and does not track the uid creation again.
        PlatformMgr.call("User", "Login", "");
        h.idle();
        assertNull(shadowOf(h.app).getNextStartedActivity());
        assertEquals(Arrays.asList(result, result), loginResults());
        assertEquals(1, count(logs("AppsFlyerLib"), "trackEvent Create_Platform_Uid"));
    }

    @Test
    public void anAccountLogsInWithItsMd5PasswordAndIsFilledInNextTime() throws Exception {
        // The server stores MD5 hashes, so the account is added with the hash while the login form
        // takes the plain password.
        GameServer.User hero = h.server.addAccount("hero01", EGUtil.md5("secret1"));

        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + hero.shortUid + ")",
                h.logInWithAccount("hero01", "secret1"));

        // SwitchAccount opens the login form pre-filled with the saved name and a mask of eight
        // asterisks. Logging in from it yields the same uid as the second result.
        PlatformMgr.call("User", "SwitchAccount", "");
        NewMainDialogActivity login = h.nextActivity(NewMainDialogActivity.class);
        assertEquals("hero01", text(login, R.id.eg_new_account_login_username));
        assertEquals("********", text(login, R.id.eg_new_account_login_pwd));
        h.click(login, R.id.eg_new_account_login_eglogin);
        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + hero.shortUid + ")", h.waitForLogin(1));
    }

    @Test
    public void anAccountNamedLikeAnEmailAddressLogsInAsAGameAccount() throws Exception {
        // A name containing "@" still goes through game-account login.
        GameServer.User hero = h.server.addAccount("hero@example.com", EGUtil.md5("secret1"));

        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + hero.shortUid + ")",
                h.logInWithAccount("hero@example.com", "secret1"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndClearsTheSavedOne() throws Exception {
        GameServer.User hero = h.server.addAccount("hero01", EGUtil.md5("secret1"));
        h.logInWithAccount("hero01", "secret1");
        // Changing the hash on the server makes the saved password stale.
        hero.password = EGUtil.md5("changed elsewhere");

        PlatformMgr.call("User", "SwitchAccount", "");
        NewMainDialogActivity login = h.nextActivity(NewMainDialogActivity.class);
        h.click(login, R.id.eg_new_account_login_eglogin);
        // The server's rejection shows the password-error toast and clears both the field and the
        // saved new_pwd. No second login result is sent.
        waitForToast(login.getString(R.string.eg_new_string_password_error));

        assertEquals("", text(login, R.id.eg_new_account_login_pwd));
        assertEquals("", AccountMgr.getInstance(login).getDefault().new_pwd);
        assertEquals(1, loginResults().size());
    }

    @Test
    public void anEmptyOrShortNameIsRefusedBeforeAnythingIsSent() throws Exception {
        h.grantStorage();
        NewMainDialogActivity dialog = h.openLogin();
        h.click(dialog, R.id.eg_new_login_entry_eglogin);
        // The count is taken after the form opens, so the final check shows that the refused
        // attempts sent nothing.
        int requests = h.server.requests().size();

        type(dialog, R.id.eg_new_account_login_username, "ab");
        type(dialog, R.id.eg_new_account_login_pwd, "secret1");
        h.click(dialog, R.id.eg_new_account_login_eglogin);
        assertEquals(dialog.getString(R.string.eg_new_string_phone_chgpwd_account_tip), ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100);
        type(dialog, R.id.eg_new_account_login_username, "");
        h.click(dialog, R.id.eg_new_account_login_eglogin);
        assertEquals(dialog.getString(R.string.eg_new_string_email_chgpwd_tip1), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, h.server.requests().size());
    }

    @Test
    public void aNewNameRegistersLogsInAndBecomesTheDefaultAccount() throws Exception {
        h.grantStorage();
        NewMainDialogActivity dialog = h.openLogin();
        h.click(dialog, R.id.eg_new_fragment_header_right_btn);
        // The register form starts with a generated name: "mngo" followed by six or seven digits.
        assertTrue(text(dialog, R.id.eg_reg_et_input_username).matches("mngo\\d{6,7}"));
        type(dialog, R.id.eg_reg_et_input_username, "newhero");
        type(dialog, R.id.eg_reg_et_input_pwd, "secret1");
        // The terms box starts ticked, so this tap unticks it and the register tap is refused. The
        // next tap ticks it again.
        h.click(dialog, R.id.eg_reg_btn_service_image);
        h.click(dialog, R.id.eg_reg_btn_register);
        assertEquals(dialog.getString(R.string.eg_string_user_reg_not_checked_hint), ShadowToast.getTextOfLatestToast());
        h.click(dialog, R.id.eg_reg_btn_service_image);
        h.click(dialog, R.id.eg_reg_btn_register);

        // Registering logs in at once, stores the MD5 hash and makes the new name the default
        // account.
        String result = h.waitForLogin(0);
        GameServer.User user = h.server.findAccount("newhero");
        assertEquals(EGUtil.md5("secret1"), user.password);
        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + user.shortUid + ")", result);
        assertEquals("newhero", AccountMgr.getInstance(h.app).getDefault().account);
    }

    @Test
    public void aTakenNameShowsTheServersMessage() throws Exception {
        h.server.addAccount("taken", EGUtil.md5("secret1"));
        h.grantStorage();
        NewMainDialogActivity dialog = h.openLogin();
        h.click(dialog, R.id.eg_new_fragment_header_right_btn);
        type(dialog, R.id.eg_reg_et_input_username, "taken");
        type(dialog, R.id.eg_reg_et_input_pwd, "secret1");
        h.click(dialog, R.id.eg_reg_btn_register);

        // The server refuses the taken name with the user-exists toast, and the game hears no
        // login.
        waitForToast(dialog.getString(R.string.eg_new_string_user_exist_error));
        assertEquals(0, loginResults().size());
    }

    @Test
    public void theNextStartLogsInTheLastAccountDeviceOrFacebookUserWithoutAScreen() throws Exception {
        h.server.addAccount("hero01", EGUtil.md5("secret1"));
        String account = h.logInWithAccount("hero01", "secret1");
        // After a restart, Login reuses the last account without any screen and gives the same
        // result.
        h.restart();
        assertEquals(account, loginAgainWithoutAScreen());

        // Once the stored password is wrong, automatic login falls back to the login screen, and
        // only that one activity is started.
        h.server.users().get(0).password = EGUtil.md5("changed elsewhere");
        h.restart();
        PlatformMgr.call("User", "Login", "");
        h.waitFor("the login screen", () -> shadowOf(h.app).peekNextStartedActivity() != null);
        NewMainDialogActivity login = h.nextActivity(NewMainDialogActivity.class);
        assertNull(shadowOf(h.app).getNextStartedActivity());
        int before = loginResults().size();
        // The quick-play button on the login form logs a guest in. That guest is then what the
        // next restart logs in automatically.
        h.click(login, R.id.eg_new_account_login_firstlogin);
        String device = h.waitForLogin(before);
        h.restart();
        assertEquals(device, loginAgainWithoutAScreen());

        // With a current access token, the Facebook button completes without the Facebook screen
        // being answered.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-7", "Alice", "tfb-7", Arrays.asList("public_profile")));
        PlatformMgr.call("User", "SwitchAccount", "");
        login = h.nextActivity(NewMainDialogActivity.class);
        before = loginResults().size();
        h.click(login, R.id.eg_new_account_login_otherlogin_facebook);
        String facebook = h.waitForLogin(before);
        h.restart();
        assertEquals(facebook, loginAgainWithoutAScreen());
        // One server user for each path: the account, the device guest and the Facebook user.
        assertEquals(3, h.server.users().size());
    }

    @Test
    public void aSignedInFacebookUserPlaysAsAGuestUnderTheFacebookName() throws Exception {
        // A present token lets the entry button create a guest on the server. The toast begins
        // with the token's name followed by " , ", and the registration event is logged.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Alice", "tfb-1", Arrays.asList("public_profile")));
        h.grantStorage();
        NewMainDialogActivity entry = h.openLogin();
        h.click(entry, R.id.eg_new_login_entry_facebook);

        String result = h.waitForLogin(0);
        GameServer.User guest = h.server.users().get(0);
        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + guest.shortUid + ")", result);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alice , "));
        assertTrue(logs("AppEventsLogger").contains("logEvent fb_mobile_complete_registration {fb_registration_method=Facebook}"));
    }

    @Test
    public void aCancelledOrIncompleteFacebookSignInFailsAndLogsNobodyIn() throws Exception {
        h.grantStorage();
        NewMainDialogActivity entry = h.openLogin();
        h.click(entry, R.id.eg_new_login_entry_facebook);

        // Cancelling the Facebook login screen shows the network-error toast, creates no user and
        // keeps the entry dialog open.
        h.answerScreen(entry, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        waitForToast(entry.getString(R.string.eg_new_string_network_error));
        assertTrue(h.server.users().isEmpty());
        assertEquals(0, loginResults().size());
        assertFalse(entry.isFinishing());

        // Clears the previous toast so the next wait needs a fresh one.
        ShadowToast.reset();
        // A token whose third constructor argument is null fails the same way and creates no user.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-2", "Bob", null, Arrays.asList("public_profile")));
        h.click(entry, R.id.eg_new_login_entry_facebook);
        waitForToast(entry.getString(R.string.eg_new_string_network_error));
        assertTrue(h.server.users().isEmpty());
    }

    @Test
    public void aDeviceIdMissingOnceIsAskedForAgainOnTheNextQuickPlay() throws Exception {
        // An empty ANDROID_ID makes quick play fail with the network-error toast. Setting a value
        // lets the next tap on the same dialog succeed.
        Settings.Secure.putString(h.app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        h.grantStorage();
        NewMainDialogActivity entry = h.openLogin();
        h.click(entry, R.id.eg_new_login_entry_firstlogin);
        waitForToast(entry.getString(R.string.eg_new_string_network_error));
        assertTrue(h.server.users().isEmpty());

        Settings.Secure.putString(h.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0002");
        h.click(entry, R.id.eg_new_login_entry_firstlogin);
        h.waitForLogin(0);
        assertEquals(1, h.server.users().size());
    }

    @Test
    public void autoLoginWithNoSavedAccountLeftShowsTheLoginScreen() throws Exception {
        h.server.addAccount("hero01", EGUtil.md5("secret1"));
        h.logInWithAccount("hero01", "secret1");
        // Removing the only saved account before the restart leaves automatic login nothing to
        // use, so the account login form appears.
        AccountMgr.getInstance(h.app).removeAt(0);
        h.restart();

        assertNotNull(h.openLogin().findViewById(R.id.eg_new_account_login_eglogin));
    }

    @Test
    public void logoutSwitchAccountAndExit() throws Exception {
        h.quickPlay();

        // Logout sends LogoutResult and leaves the account login form as what openLogin shows,
        // with no new login result.
        PlatformMgr.call("User", "Logout", "");
        h.idle();
        assertEquals("GameRoot.callUnityFromAndroid(Act=LogoutResult)", last(gameMessages()));
        assertNotNull(h.openLogin().findViewById(R.id.eg_new_account_login_eglogin));
        assertEquals(1, loginResults().size());

        // Switching account after logout starts exactly one login form, and the last game message
        // is still LogoutResult.
        PlatformMgr.call("User", "SwitchAccount", "");
        assertNotNull(h.nextActivity(NewMainDialogActivity.class).findViewById(R.id.eg_new_account_login_eglogin));
        assertNull(shadowOf(h.app).getNextStartedActivity());
        assertEquals("GameRoot.callUnityFromAndroid(Act=LogoutResult)", last(gameMessages()));

        assertEquals("false", PlatformMgr.call("User", "Exit", ""));
    }

    /**
     * Returns the login result that follows a Login call and asserts that no activity was started
     * for it.
     */
    private String loginAgainWithoutAScreen() throws Exception {
        int before = loginResults().size();
        PlatformMgr.call("User", "Login", "");
        String result = h.waitForLogin(before);
        assertNull(shadowOf(h.app).getNextStartedActivity());
        return result;
    }

    /**
     * Polls until the latest toast equals the text; the label names what is being awaited.
     */
    private void waitForToast(final String text) throws Exception {
        h.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Expects the view to exist and be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String last(java.util.List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Matches by prefix, so log lines with arguments after the event name are still counted.
     */
    private static int count(java.util.List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
