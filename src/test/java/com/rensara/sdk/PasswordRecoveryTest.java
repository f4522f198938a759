/*
 * Walks the forgot-password screens of the login dialog. A password is reset through the e-mail
 * bound to the account or through a code sent to the bound phone. The tests also cover the local
 * input checks and the back buttons. setUp seeds one account with a bound e-mail and phone on the
 * fake server, launches the game and opens the forgot-password screen from the account login form.
 * Each test therefore starts at the choice between e-mail and phone. Screen changes inside the
 * dialog are awaited by view id, and server answers by toast.
 */
package com.rensara.sdk;

import static com.obdero.hero3d.GameHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.utils.EGUtil;

import example.gameserver.GameServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    /**
     * The number as the server holds it: the picked code without "+" followed by the typed number.
     * codeSentTo looks codes up by this value.
     */
    private static final String PHONE = "8613800138000";
    @Rule
    public final GameHarness h = new GameHarness();
    private GameServer.User hero;
    private NewMainDialogActivity dialog;

    @Before
    public void setUp() throws Exception {
        // The server keeps the MD5 hash, which the wrong-code test compares at its end.
        hero = h.server.addAccount("hero01", EGUtil.md5("old-pass"));
        hero.email = "hero@example.com";
        hero.phone = PHONE;
        h.launch();
        h.grantStorage();
        dialog = h.openLogin();
        h.click(dialog, R.id.eg_new_login_entry_eglogin);
        h.click(dialog, R.id.eg_new_account_login_forgetpwd);
    }

    @Test
    public void theBoundEmailGetsAResetAndTheLoginScreenOpens() throws Exception {
        h.click(dialog, R.id.eg_new_find_pwd_style_email_btn);
        type(dialog, R.id.eg_new_email_change_pwd_et_account, "hero01");
        type(dialog, R.id.eg_new_email_change_pwd_et_email_add, "hero@example.com");
        h.click(dialog, R.id.eg_new_email_findpwd_btn);

        // A sent reset returns to the account login form and removes the e-mail screen. The last
        // request is the e-mail reset POST.
        waitForView(R.id.eg_new_account_login_eglogin);
        assertNull(dialog.findViewById(R.id.eg_new_email_findpwd_btn));
        assertEquals("POST /gameusersdk/user/email_reset_password", last(h.server.requests()));
    }

    @Test
    public void emailInputIsCheckedBeforeSendingAndAnotherAddressIsRefused() throws Exception {
        h.click(dialog, R.id.eg_new_find_pwd_style_email_btn);
        int requests = h.server.requests().size();
        // Each bad input is refused on the device with its own toast: an empty account, an address
        // that fails the format check, and a name that is too short. The unchanged request count
        // shows none was sent.
        emailReset("", "hero@example.com");
        assertEquals(dialog.getString(R.string.eg_new_string_email_chgpwd_tip1), ShadowToast.getTextOfLatestToast());
        emailReset("hero01", "not-an-address");
        assertEquals(dialog.getString(R.string.eg_new_string_email_chgpwd_tip2), ShadowToast.getTextOfLatestToast());
        emailReset("ab", "hero@example.com");
        assertEquals(dialog.getString(R.string.eg_new_string_phone_chgpwd_account_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, h.server.requests().size());

        // A valid address other than the bound one passes the local checks, but the server refuses
        // it with the e-mail-error toast.
        emailReset("hero01", "other@example.com");
        waitForToast(dialog.getString(R.string.eg_new_string_email_error));
    }

    @Test
    public void aCodeSentToTheBoundPhoneSetsANewPassword() throws Exception {
        h.click(dialog, R.id.eg_new_find_pwd_style_phone_btn);
        // Picking "+86" makes the full number match PHONE on the server.
        pickCountryCode("+86");
        type(dialog, R.id.eg_new_findpwd_egaccount, "hero01");
        type(dialog, R.id.eg_new_findpwd_input_phone, "13800138000");
        h.click(dialog, R.id.eg_new_findpwd_input_yanzma_btn);
        // Once a code is sent, the button text switches to the again-get label with a countdown in
        // brackets.
        h.waitFor("the countdown", () -> text(R.id.eg_new_findpwd_input_yanzma_btn).startsWith(
                dialog.getString(R.string.eg_new_string_again_get_yzm) + "("));
        // codeSentTo reads the code the fake server issued to that number.
        type(dialog, R.id.eg_new_findpwd_input_yanzma_tv, h.server.codeSentTo(PHONE));
        h.click(dialog, R.id.eg_new_findpwd_next_btn);
        waitForView(R.id.eg_new_change_pwd_btn);
        type(dialog, R.id.eg_new_input_pwd_new_et, "new-pass");
        type(dialog, R.id.eg_new_input_pwd_confirm_et, "new-pass");
        h.click(dialog, R.id.eg_new_change_pwd_btn);
        waitForView(R.id.eg_new_account_login_eglogin);

        type(dialog, R.id.eg_new_account_login_username, "hero01");
        // After the reset the old password is refused. The new one then logs in as the same user.
        type(dialog, R.id.eg_new_account_login_pwd, "old-pass");
        h.click(dialog, R.id.eg_new_account_login_eglogin);
        waitForToast(dialog.getString(R.string.eg_new_string_password_error));
        Thread.sleep(1100);
        type(dialog, R.id.eg_new_account_login_pwd, "new-pass");
        h.click(dialog, R.id.eg_new_account_login_eglogin);
        assertEquals("GameRoot.callUnityFromAndroid(Act=LoginResult|Uid=" + hero.shortUid + ")", h.waitForLogin(0));
    }

    @Test
    public void aWrongCodeNoCodeOrUnequalPasswordsAreRefused() throws Exception {
        h.click(dialog, R.id.eg_new_find_pwd_style_phone_btn);
        type(dialog, R.id.eg_new_findpwd_egaccount, "hero01");
        type(dialog, R.id.eg_new_findpwd_input_phone, "13800138000");
        // Pressing next before any code was requested is refused locally with yzm_tip1.
        type(dialog, R.id.eg_new_findpwd_input_yanzma_tv, "123456");
        h.click(dialog, R.id.eg_new_findpwd_next_btn);
        assertEquals(dialog.getString(R.string.eg_new_string_yzm_tip1), ShadowToast.getTextOfLatestToast());

        h.click(dialog, R.id.eg_new_findpwd_input_yanzma_btn);
        h.waitFor("a code", () -> h.server.codeSentTo(PHONE) != null);
        // Types a code that is sure to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(dialog, R.id.eg_new_findpwd_input_yanzma_tv, h.server.codeSentTo(PHONE).equals("000000") ? "111111" : "000000");
        h.click(dialog, R.id.eg_new_findpwd_next_btn);
        waitForToast(dialog.getString(R.string.eg_new_string_wrong_code));

        // The real code opens the new-password screen. There, two unequal entries are refused on
        // the device, and the stored hash stays the old one.
        type(dialog, R.id.eg_new_findpwd_input_yanzma_tv, h.server.codeSentTo(PHONE));
        h.click(dialog, R.id.eg_new_findpwd_next_btn);
        waitForView(R.id.eg_new_change_pwd_btn);
        type(dialog, R.id.eg_new_input_pwd_new_et, "new-pass");
        type(dialog, R.id.eg_new_input_pwd_confirm_et, "new-pas");
        h.click(dialog, R.id.eg_new_change_pwd_btn);
        assertEquals(dialog.getString(R.string.eg_string_check_pwd_not_same), ShadowToast.getTextOfLatestToast());
        assertEquals(EGUtil.md5("old-pass"), hero.password);
    }

    @Test
    public void backButtonsReturnToThePreviousScreen() throws Exception {
        h.click(dialog, R.id.eg_new_find_pwd_style_phone_btn);
        // Each back button goes one screen back: the phone or e-mail form to the choice, and the
        // choice to the login form with its forget-password link.
        h.click(dialog, R.id.eg_new_find_pwd_phone_back_btn);
        assertNotNull(dialog.findViewById(R.id.eg_new_find_pwd_style_email_btn));

        h.click(dialog, R.id.eg_new_find_pwd_style_email_btn);
        h.click(dialog, R.id.eg_new_change_pwd_email_back_btn);
        assertNotNull(dialog.findViewById(R.id.eg_new_find_pwd_style_email_btn));

        h.click(dialog, R.id.eg_new_find_pwd_style_back_btn);
        assertNotNull(dialog.findViewById(R.id.eg_new_account_login_forgetpwd));
    }

    /**
     * Fills both fields and taps send; the caller checks the resulting toast.
     */
    private void emailReset(String account, String email) {
        type(dialog, R.id.eg_new_email_change_pwd_et_account, account);
        type(dialog, R.id.eg_new_email_change_pwd_et_email_add, email);
        h.click(dialog, R.id.eg_new_email_findpwd_btn);
    }

    /**
     * Opens the country code list and taps that code.
     */
    private void pickCountryCode(String code) throws Exception {
        // The country list lives in the fragment's private popupWindow field, read by reflection,
        // so renaming that field breaks this helper.
        h.click(dialog, R.id.eg_new_findpwd_input_phone_number_ll);
        FindPhoneNewFragment fragment = (FindPhoneNewFragment) dialog.getSupportFragmentManager()
                .findFragmentById(R.id.eg_new_account_login_frame);
        Field field = FindPhoneNewFragment.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(fragment);
        ListView list = (ListView) popup.getContentView();
        // Every entry equal to the code is clicked through a freshly built row view. The checks
        // after the loop confirm that the label changed and the popup closed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.eg_new_login_list_account_tv).performClick();
            }
        }
        assertEquals(code, text(R.id.eg_new_findpwd_input_phone_number_tv));
        assertEquals(false, popup.isShowing());
    }

    /**
     * Waits until the view is present in the dialog, using the resource entry name as the label.
     */
    private void waitForView(final int id) throws Exception {
        h.waitFor(dialog.getResources().getResourceEntryName(id), () -> dialog.findViewById(id) != null);
    }

    private void waitForToast(final String text) throws Exception {
        h.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads from the current dialog; expects the view to exist and be a TextView.
     */
    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Expects a non-empty list; an empty one makes get throw IndexOutOfBoundsException.
     */
    private static String last(java.util.List<String> list) {
        return list.get(list.size() - 1);
    }
}
