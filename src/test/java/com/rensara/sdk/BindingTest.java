/*
 * Tests the "BindUser" call of the "Mngo" module. It returns "1" while the player still lacks the
 * requested binding and "0" once bound. With NeedBind=true it opens a dialog to bind a username
 * and password, or an e-mail address. Outcomes reach the game as callUnityFromAndroid messages:
 * BOUND on success, Result=1 when the dialog is closed. The fake GameServer keeps bound fields on
 * its User objects, so tests read them directly. quickPlay or logInWithAccount must run first;
 * otherwise the call only shows a log-in toast.
 */
package com.rensara.sdk;

import static com.obdero.hero3d.GameHarness.gameMessages;
import static com.obdero.hero3d.GameHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * Message the game receives after a successful bind of either kind.
     */
    private static final String BOUND = "GameRoot.callUnityFromAndroid(Act=BindUserResult|Result=0)";
    @Rule
    public final GameHarness h = new GameHarness();

    @Before
    public void setUp() throws Exception {
        h.launch();
    }

    @Test
    public void aGuestBindsANewAccountAndTheGameHears() throws Exception {
        h.quickPlay();
        GameServer.User guest = h.server.users().get(0);

        // "1" means the guest has no bound account yet, and NeedBind=true also opens the bind
        // dialog.
        assertEquals("1", PlatformMgr.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true"));
        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        type(dialog, R.id.eg_new_pay_reg_banding_account_et, "hero01");
        type(dialog, R.id.eg_new_pay_reg_banding_input_pwd_et, "secret1");
        h.click(dialog, R.id.eg_new_pay_reg_or_banding_btn);

        // The bind finishes asynchronously, so the test waits for the game message before checking
        // the server user and the saved default account. The server user holds the MD5 of the
        // password, not the password itself.
        h.waitFor("the bind result", () -> gameMessages().contains(BOUND));
        assertEquals("hero01", guest.username);
        assertEquals(EGUtil.md5("secret1"), guest.password);
        assertEquals("hero01", AccountMgr.getInstance(h.app).getDefault().account);
        // Once bound, the same call returns "0" and starts no screen.
        assertEquals("0", PlatformMgr.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true"));
        h.idle();
        assertNull(shadowOf(h.app).getNextStartedActivity());
    }

    @Test
    public void theBindScreenChecksItsInputAndClosingReportsACancel() throws Exception {
        h.quickPlay();
        // NeedBind=false only reports whether binding is needed and starts no activity.
        assertEquals("1", PlatformMgr.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=false"));
        h.idle();
        assertNull(shadowOf(h.app).getNextStartedActivity());

        PlatformMgr.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true");
        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        // A two-letter name is refused on the device with the account-length toast.
        type(dialog, R.id.eg_new_pay_reg_banding_account_et, "hi");
        type(dialog, R.id.eg_new_pay_reg_banding_input_pwd_et, "secret1");
        h.click(dialog, R.id.eg_new_pay_reg_or_banding_btn);
        assertEquals(dialog.getString(R.string.eg_new_string_phone_chgpwd_account_tip), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.eg_new_pay_reg_banding_account_et, "hero01");
        // A single tap on the select button leaves the terms box unticked. The bind tap is then
        // refused with the not-checked hint, and the server user stays unnamed.
        h.click(dialog, R.id.eg_new_pay_reg_banding_select_ib);
        h.click(dialog, R.id.eg_new_pay_reg_or_banding_btn);
        assertEquals(dialog.getString(R.string.eg_string_user_reg_not_checked_hint), ShadowToast.getTextOfLatestToast());
        assertNull(h.server.users().get(0).username);

        // Closing the dialog destroys it and reports Result=1 to the game.
        h.click(dialog, R.id.eg_new_bind_eg_close_btn);
        assertTrue(dialog.isDestroyed());
        assertEquals("GameRoot.callUnityFromAndroid(Act=BindUserResult|Result=1)", last(gameMessages()));
    }

    @Test
    public void anAccountBindsAnEmailAndIsThenReportedBound() throws Exception {
        GameServer.User hero = h.server.addAccount("hero01", EGUtil.md5("secret1"));
        h.logInWithAccount("hero01", "secret1");

        PlatformMgr.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true");
        h.waitFor("the e-mail screen", () -> shadowOf(h.app).peekNextStartedActivity() != null);
        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        // "hero@" fails the local address check with tip2 before anything is sent.
        type(dialog, R.id.eg_new_account_bind_et_email_add, "hero@");
        h.click(dialog, R.id.eg_new_account_bind_email_btn);
        assertEquals(dialog.getString(R.string.eg_new_string_email_chgpwd_tip2), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.eg_new_account_bind_et_email_add, "hero@example.com");
        h.click(dialog, R.id.eg_new_account_bind_email_btn);
        // A successful e-mail bind closes the dialog and shows the success toast. The game then
        // gets the same BOUND message as after an account bind.
        h.waitFor("the e-mail bound", () -> dialog.isDestroyed());
        assertEquals("hero@example.com", hero.email);
        assertEquals(dialog.getString(R.string.eg_new_account_binding_email_success), ShadowToast.getTextOfLatestToast());

        h.waitFor("the bind result", () -> gameMessages().contains(BOUND));
        assertEquals("0", PlatformMgr.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true"));
    }

    @Test
    public void aGuestIsSentToBindAnAccountBeforeAnEmail() throws Exception {
        h.quickPlay();

        // A guest asking to bind an e-mail gets the account bind screen instead, recognised by its
        // close button, together with the no-account toast.
        PlatformMgr.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true");
        h.waitFor("the bind screen", () -> shadowOf(h.app).peekNextStartedActivity() != null);

        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        assertNotNull(dialog.findViewById(R.id.eg_new_bind_eg_close_btn));
        assertEquals(dialog.getString(R.string.eg_new_account_binding_email_no_acc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nobodyLoggedInIsToldToLogInFirst() throws Exception {
        // With nobody logged in, only the check-no-login toast appears: no screen starts and no
        // bind result is sent.
        PlatformMgr.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true");
        h.idle();

        assertEquals(h.app.getString(R.string.eg_string_check_no_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(h.app).getNextStartedActivity());
        assertFalse(gameMessages().contains(BOUND));
    }

    /**
     * Expects a non-empty list; an empty one makes get throw IndexOutOfBoundsException.
     */
    private static String last(java.util.List<String> list) {
        return list.get(list.size() - 1);
    }
}
