/*
 * Robolectric tests for the user centre opened by the game's "User"/"PersonalCenter" call,
 * covering the URL it loads, the JavaScript bridge the page calls back through, its back and close
 * controls, and the file picker it serves. setUp launches the app once per test. Most tests log in
 * as a quick-play guest first, because without a login the centre refuses to open. A last test
 * checks the terms page reached from registration.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.utils.EGWebChromeClient;

import example.gameserver.GameServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Rule
    public final GameHarness h = new GameHarness();

    @Before
    public void setUp() throws Exception {
        h.launch();
    }

    @Test
    public void theCentreOpensTheUsersPageAndItsBridgeAnswers() throws Exception {
        h.quickPlay();
        // The guest is the server's only user, so the page URL must carry its uid and token.
        GameServer.User guest = h.server.users().get(0);

        Center center = openCentre();
        WebView web = center.findViewById(R.id.eg_new_center_webview);
        // displayName is the short, non-daylight name of the default time zone, taken here from
        // the host, so the expected value follows the zone the test runs in.
        assertEquals("https://center.mngo.com/user?uid=" + guest.uid + "&token=" + guest.token
                + "&device_id=device-0001&app_id=YOUR_MNGO_APPID&pay_phone_pattern=robolectric"
                + "&app_platform_id=YOUR_MNGO_CHANNELID&lang=en-US&os=android&displayName="
                + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&isCenter=yes&show_header=1",
                shadowOf(web).getLastLoadedUrl());
        h.outsideLinksOpenInTheBrowser(web);
        // The bridge object registered on the WebView, called directly as the page's script would
        // call it.
        EGCenterPlugin page = (EGCenterPlugin) shadowOf(web).getJavascriptInterface("mngo_user");

        // Surrounding spaces are trimmed before copying, so " CODE-42 " lands on the clipboard as
        // "CODE-42".
        page.toCopy(" CODE-42 ");
        h.idle();
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(center.getString(R.string.eg_ucenter_tocope_success)));

        shadowOf(web).pushEntryToHistory("https://center.mngo.com/user");
        shadowOf(web).pushEntryToHistory("https://center.mngo.com/recharge");
        // Code 0 shows the recharge toast and reloads the page once.
        page.SuccessRecharge(0);
        h.idle();
        assertEquals(center.getString(R.string.eg_new_pay_center_plugin), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Code 3 only shows the order error toast.
        page.SuccessRecharge(3);
        h.idle();
        assertEquals(center.getString(R.string.eg_string_pay_err_eg_fortume_order), ShadowToast.getTextOfLatestToast());

        // Logout closes the centre, sends LogoutResult to the game and clears the SDK's user info.
        page.logout();
        h.idle();
        assertTrue(center.isDestroyed());
        assertEquals("GameRoot.callUnityFromAndroid(Act=LogoutResult)", last(GameHarness.gameMessages()));
        assertNull(EGSDKImpl.getInstance().getUserInfo());
    }

    @Test
    public void backAndCloseGoBackInThePageOrCloseIt() throws Exception {
        h.quickPlay();
        Center center = openCentre();
        WebView web = center.findViewById(R.id.eg_new_center_webview);
        // Two history entries leave exactly one page to go back to.
        shadowOf(web).pushEntryToHistory("https://center.mngo.com/user");
        shadowOf(web).pushEntryToHistory("https://center.mngo.com/user/bind");

        // The first back goes back within the page. With no earlier page left, the second closes
        // the centre.
        h.click(center, R.id.eg_new_center_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        h.click(center, R.id.eg_new_center_back);
        assertTrue(center.isDestroyed());

        Center again = openCentre();
        // The close button, and below it the bridge's cancel, each close the centre outright.
        h.click(again, R.id.eg_new_center_close);
        assertTrue(again.isDestroyed());

        Center third = openCentre();
        ((EGCenterPlugin) shadowOf((WebView) third.findViewById(R.id.eg_new_center_webview))
                .getJavascriptInterface("mngo_user")).cancel();
        h.idle();
        assertTrue(third.isDestroyed());
    }

    @Test
    public void thePagesFileChooserIsAnsweredByTheCentre() throws Exception {
        h.quickPlay();
        Center center = openCentre();
        WebView web = center.findViewById(R.id.eg_new_center_webview);
        // The Chrome client that the centre installed on its WebView.
        EGWebChromeClient chrome = (EGWebChromeClient) shadowOf(web).getWebChromeClient();
        ValueCallback<Uri[]> files = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
            }
        };
        // Android 5+: the picker starts for Center.REQUEST_SELECT_FILE. Its answer goes through
        // the WebView package's FileChooserParams.parseResult, which Robolectric does not have.
        assertTrue(chrome.onShowFileChooser(web, files, new PickImage()));
        assertEquals(Center.REQUEST_SELECT_FILE, shadowOf(center).getNextStartedActivityForResult().requestCode);
        // The centre holds the callback in uploadMessage until the picker's result arrives.
        assertSame(files, center.uploadMessage);

        // One-slot array, because the anonymous callback can only write through a final local.
        final Uri[] chosen = new Uri[1];
        // Older single-URI entry point, answered below through the started chooser screen.
        chrome.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                chosen[0] = value;
            }
        }, "image/*", "");
        // Answers that chooser with RESULT_OK and a picked image URI.
        h.answerScreen(center, Intent.ACTION_CHOOSER, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals(Uri.parse("content://photos/1"), chosen[0]);
        // The single-URI callback is cleared once it has been answered.
        assertNull(center.mUploadMessage);
    }

    @Test
    public void withNobodyLoggedInTheCentreDoesNotOpen() throws Exception {
        // Nobody has logged in for this test.
        PlatformMgr.call("User", "PersonalCenter", "");
        h.idle();

        assertEquals(h.app.getString(R.string.eg_string_check_no_login), ShadowToast.getTextOfLatestToast());
        // The call is refused with the not-logged-in toast, and no screen starts.
        assertNull(shadowOf(h.app).getNextStartedActivity());
    }

    @Test
    public void theTermsPageOpensFromRegistration() throws Exception {
        h.grantStorage();
        NewMainDialogActivity dialog = h.openLogin();
        // The header's right button leads to the registration form, which holds the service link.
        h.click(dialog, R.id.eg_new_fragment_header_right_btn);
        h.click(dialog, R.id.eg_reg_btn_service_text);

        DisclaimersNewActivity terms = h.nextActivity(DisclaimersNewActivity.class);
        WebView web = terms.findViewById(R.id.eg_new_service_webview);
        // The terms URL carries only the language, in the en-US form.
        assertEquals("https://center.mngo.com/html?lang=en-US", shadowOf(web).getLastLoadedUrl());
        h.outsideLinksOpenInTheBrowser(web);
    }

    /**
     * File chooser request for opening one image with no capture, title or file name hint, passed
     * to the centre's Chrome client.
     */
    static class PickImage extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            // The picker intent these params offer for launch.
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }

    /**
     * PersonalCenter starts the centre, and nextActivity takes that started screen.
     */
    private Center openCentre() throws Exception {
        PlatformMgr.call("User", "PersonalCenter", "");
        return h.nextActivity(Center.class);
    }

    private static String last(java.util.List<String> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
