/*
 * Robolectric tests for the shared helpers. They cover input checks that return an error message
 * or null, preferences that move values off a shared file on external storage, the MD5 request
 * signature, dismissing the loading dialog from any thread or after finish, and the language tag.
 */
package com.rensara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.obdero.hero3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EGUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Exactly 30 characters, the longest accepted; one more makes 31 and fails.
     */
    private static final String THIRTY = "abcdefghijabcdefghijabcdefghij";

    @Test
    public void namesAndPasswordsMustBeThreeToThirtyCharacters() {
        // Both ends pass: a 3-character name with a 30-character password returns null.
        assertNull(EGUtil.checkLoginNamePwd(app, "abc", THIRTY));
        // A 31-character account name is reported with the account tip.
        assertEquals(app.getString(R.string.eg_new_string_phone_chgpwd_account_tip), EGUtil.checkRegisterPwd(app, THIRTY + "x", "secret"));
        assertEquals(app.getString(R.string.eg_new_pay_input_pwd_check_tip), EGUtil.checkLoginNamePwd(app, "abc", "ab"));
        // An empty password gets its own message, different from the one for a too-short "ab".
        assertEquals(app.getString(R.string.eg_new_string_email_chgpwd_tip1), EGUtil.checkLoginNamePwd(app, "abc", ""));

        assertNull(EGUtil.checkChangePwd(app, "secret", "secret"));
        assertEquals(app.getString(R.string.eg_new_pay_input_pwd_isnull_tip), EGUtil.checkChangePwd(app, "", ""));
        // 31 characters fails even when both entries match.
        assertEquals(app.getString(R.string.eg_new_pay_input_pwd_check_tip), EGUtil.checkChangePwd(app, THIRTY + "x", THIRTY + "x"));

        // 11 digits with a 3-character account passes.
        assertNull(EGUtil.checkPhoneNumberAndAccount(app, "13800138000", "abc"));
        // A hyphen makes the phone number invalid.
        assertEquals(app.getString(R.string.eg_new_string_phonenumber_error), EGUtil.checkPhoneNumberAndAccount(app, "138-0013", "abc"));
        // A digits-only phone with a 2-character account gets the account tip.
        assertEquals(app.getString(R.string.eg_new_string_phone_chgpwd_account_tip), EGUtil.checkPhoneNumberAndAccount(app, "138", "ab"));
    }

    @Test
    public void preferencesKeepValuesWithEqualsSignsAndEmptyValuesOffTheSharedSdcard() throws Exception {
        // Mounted external storage lets the preference code reach the shared file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = new File(Environment.getExternalStorageDirectory(), "com.mngo.sdk2/acc");
        shared.getParentFile().mkdirs();
        // The shared file holds key=value entries, each ended by a pipe.
        Files.write(shared.toPath(), "eg_newPwd0=old-md5|".getBytes());
        // A key present only in the shared file is still read.
        assertEquals("old-md5", EGPreference.readString(app, "eg_newPwd0"));
        EGPreference.saveString(app, "eg_newPwd0", "new-md5");
        assertEquals("new-md5", EGPreference.readString(app, "eg_newPwd0"));

        // Values containing = and empty values must read back unchanged.
        EGPreference.saveString(app, "token", "a=b=c");
        EGPreference.saveString(app, "pwd", "");
        EGPreference.saveInt(app, "cursor", 2);

        assertEquals("a=b=c", EGPreference.readString(app, "token"));
        assertEquals("", EGPreference.readString(app, "pwd"));
        assertEquals(2, EGPreference.readInt(app, "cursor", 0));
        // A missing key returns the caller's default.
        assertEquals(7, EGPreference.readInt(app, "missing", 7));
        // After saving, neither password hash nor the token appears in the shared file, so saved
        // values stay out of it and the old entry is gone.
        assertFalse(new String(Files.readAllBytes(shared.toPath())).contains("md5"));
        assertFalse(new String(Files.readAllBytes(shared.toPath())).contains("a=b=c"));
    }

    @Test
    public void theSignCoversTheSortedParamsWithValues() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", "1");
        params.put("app_id", "game");
        // The null value is left out, as the expected string below shows.
        params.put("device_id", null);
        Map<String, String> reordered = new HashMap<String, String>();
        reordered.put("app_id", "game");
        reordered.put("uid", "1");

        // Keys are sorted and joined as key=value with &: app_id sorts before uid, so
        // "app_id=game&uid=1" is hashed.
        assertEquals(EGUtil.md5("app_id=game&uid=1"), EGUtil.getMd5Sign(params));
        // Map order does not matter, only the keys and values.
        assertEquals(EGUtil.getMd5Sign(params), EGUtil.getMd5Sign(reordered));
        reordered.put("uid", "2");
        assertNotEquals(EGUtil.getMd5Sign(params), EGUtil.getMd5Sign(reordered));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EGUtil.md5(""));
    }

    @Test
    public void theLoadingDialogClosesWhateverThreadOrScreenStateDismissesIt() throws Exception {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        // Show and dismiss both run off the main thread.
        onTheNetworkThread(() -> {
            UiUtil.showLoading(activity, "Loading");
            UiUtil.dissmissLoading(activity);
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        UiUtil.showLoading(activity, "Loading");
        // A second dismissal must do no harm.
        onTheNetworkThread(() -> {
            UiUtil.dissmissLoading(activity);
            UiUtil.dissmissLoading(activity);
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        UiUtil.showLoading(activity, "Loading");
        // Dismissing after the activity has finished must still close the dialog.
        activity.finish();
        UiUtil.dissmissLoading(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs work on a second thread and joins it, then drains the main looper so whatever the work
     * posted has run before the caller asserts.
     */
    private static void onTheNetworkThread(Runnable work) throws InterruptedException {
        Thread network = new Thread(work);
        network.start();
        network.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theLanguageHasTheFormTheScreensCompare() {
        assertEquals("zh-CN", EGUtil.getLanguage(app));
    }
}
