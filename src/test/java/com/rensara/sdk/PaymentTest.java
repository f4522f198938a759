/*
 * Robolectric tests that drive the game's "Pay" platform call end to end against the harness's
 * game server and read each outcome from the "psy result:" lines the SDK logs; the assertions
 * treat 0 as paid, 1 as cancelled and 2 as failed. Each test first sets the server's thirdpay
 * parameter through start, and that value picks the route: "no" goes to Google Play, "only" to the
 * points screen, and "yes" to a chooser offering both. Accounts, prices and the Play Store package
 * are arranged before the call. Outcomes are then checked against the logs, the server's records
 * and which screens were started or destroyed.
 */
package com.rensara.sdk;

import static com.obdero.hero3d.GameHarness.logs;
import static com.obdero.hero3d.GameHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.GooglePlayBilling;
import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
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
public class PaymentTest {
    /**
     * Pipe-separated key=value order that the game passes to Pay. The price the screens show comes
     * from the server's price for GoodsId, which setUp sets and some tests override.
     */
    private static final String GEMS = "TotalMoney=499|GoodsId=gems|GoodsName=Gems|RoleId=r1|UserName=Hero"
            + "|ServerId=s1|PayDescription=100 gems|NotifyUrl=http://cp.example/notify";
    /**
     * JUnit wraps every test in this rule, and the tests reach the app, the game server and the
     * started screens through it.
     */
    @Rule
    public final GameHarness h = new GameHarness();

    @Before
    public void setUp() throws Exception {
        // Baseline price for the gems item. At the rate the screens show (1.15 as 115 points) this
        // is 499 points, so a 1000-point account ends at 501 in the chooser test.
        h.server.setPrice("gems", "4.99");
    }

    @Test
    public void missingGoodsRoleServerOrDescriptionFailsAtOnce() throws Exception {
        // No login is set up here, because each call must be rejected on its fields before any
        // screen starts.
        start("no");
        for (String field : new String[]{"GoodsId", "GoodsName", "RoleId", "ServerId", "PayDescription"}) {
            // Renaming the key keeps the value but hides the field, so "RoleId=r1" becomes
            // "Other=r1"; each call drops exactly one of the five fields.
            PlatformMgr.call("Pay", "Pay", GEMS.replace(field + "=", "Other="));
        }

        // One code 2 per call, in call order, read without waiting for anything.
        assertEquals(Arrays.asList("psy result:2", "psy result:2", "psy result:2", "psy result:2", "psy result:2"),
                payResults());
        assertNull(shadowOf(h.app).getNextStartedActivity());
    }

    @Test
    public void googlePlayPaysAPurchaseTheServerDeliversAndFailsOneItRefuses() throws Exception {
        start("no");
        h.quickPlay();
        installPlayStore();
        // launchPurchaseFlow hands this purchase to the next purchase only and then clears it, so
        // the second purchase below needs its own setPurchase.
        GooglePlayBilling.setPurchase("{\"productId\":\"gems\",\"orderId\":\"GPA.1\"}", "c2lnbmVk");

        PlatformMgr.call("Pay", "Pay", GEMS);
        PayGooglePayActivity pay = h.nextActivity(PayGooglePayActivity.class);

        // Billing answers through a post to the main looper and the server then checks the
        // purchase, so the result is awaited rather than read at once.
        h.waitFor("the pay result", () -> !payResults().isEmpty());
        assertEquals(Arrays.asList("psy result:0"), payResults());
        // The server received exactly the purchase JSON that billing returned.
        assertEquals(Arrays.asList("{\"productId\":\"gems\",\"orderId\":\"GPA.1\"}"), h.server.googlePurchases());
        h.waitFor("the pay screen to close", pay::isDestroyed);

        // Same item with an empty signature: the server refuses it, and code 2 is appended after
        // the earlier 0.
        GooglePlayBilling.setPurchase("{\"productId\":\"gems\",\"orderId\":\"GPA.2\"}", "");
        PlatformMgr.call("Pay", "Pay", GEMS);
        h.nextActivity(PayGooglePayActivity.class);
        h.waitFor("the refused result", () -> payResults().size() == 2);
        assertEquals(Arrays.asList("psy result:0", "psy result:2"), payResults());
    }

    @Test
    public void googlePlayUnpaidCancelsAndWithoutTheStoreAsksToInstallIt() throws Exception {
        start("no");
        h.quickPlay();
        // The Play Store package is not installed yet, so Pay shows the install tip toast and
        // starts nothing.
        PlatformMgr.call("Pay", "Pay", GEMS);
        // Runs pending main-thread work so the toast exists before it is read.
        h.idle();
        assertEquals(h.app.getString(R.string.eg_string_install_gg_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(h.app).getNextStartedActivity());

        installPlayStore();
        // No setPurchase this time, so billing answers USER_CANCELED: the result is code 1, the
        // screen closes and the server records nothing.
        PlatformMgr.call("Pay", "Pay", GEMS);
        PayGooglePayActivity pay = h.nextActivity(PayGooglePayActivity.class);
        h.idle();
        assertEquals(Arrays.asList("psy result:1"), payResults());
        assertTrue(pay.isDestroyed());
        assertTrue(h.server.googlePurchases().isEmpty());
    }

    @Test
    public void pointsPayWithTheAccountPassword() throws Exception {
        start("only");
        // 1.15 at the shown rate is 115 points, exactly the balance set below.
        h.server.setPrice("gems", "1.15");
        GameServer.User rich = account(115);

        PlatformMgr.call("Pay", "Pay", GEMS);
        NewMainDialogActivity dialog = awaitDialog();
        assertEquals("Your balance: 115 points", text(dialog, R.id.eg_new_pay_egpoint_remainder_tv));
        assertEquals("Price: $1.15 (115 points)", text(dialog, R.id.eg_new_pay_input_orderid_number_tv));
        // The same password that account() registered.
        type(dialog, R.id.eg_new_pay_egpoint_input_pwd_et, "secret1");
        h.click(dialog, R.id.eg_new_pay_input_ensure_buy_btn);

        h.waitFor("the pay result", () -> !payResults().isEmpty());
        assertEquals(Arrays.asList("psy result:0"), payResults());
        // 115 - 115 = 0, so the server deducted the whole price.
        assertEquals(0, rich.points);
        h.waitFor("the pay screen to close", dialog::isDestroyed);
    }

    @Test
    public void aWrongPasswordKeepsTheOrderAndTheThirdFailsThePayment() throws Exception {
        // The price stays at the setUp 4.99 (499 points), which the 1000-point balance covers;
        // only the password fails.
        start("only");
        GameServer.User rich = account(1000);
        PlatformMgr.call("Pay", "Pay", GEMS);
        NewMainDialogActivity dialog = awaitDialog();

        type(dialog, R.id.eg_new_pay_egpoint_input_pwd_et, "wrong1");
        h.click(dialog, R.id.eg_new_pay_input_ensure_buy_btn);
        waitForToast(dialog.getString(R.string.eg_new_string_password_error));
        // The first failure has already stored an order id, and the next attempt must reuse it
        // rather than create a new one.
        String order = EGUtil.getOrderId(dialog, "orderId");
        assertFalse(order.isEmpty());
        // The repeat toast carries the same text as the first, so reset it or the wait would pass
        // on the old toast.
        ShadowToast.reset();
        h.click(dialog, R.id.eg_new_pay_input_ensure_buy_btn);
        waitForToast(dialog.getString(R.string.eg_new_string_password_error));
        assertEquals(order, EGUtil.getOrderId(dialog, "orderId"));
        // Two wrong passwords report nothing to the game yet.
        assertTrue(payResults().isEmpty());

        // The third wrong attempt ends the payment with code 2.
        h.click(dialog, R.id.eg_new_pay_input_ensure_buy_btn);
        h.waitFor("the pay result", () -> !payResults().isEmpty());
        assertEquals(Arrays.asList("psy result:2"), payResults());
        // Nothing was deducted from the balance.
        assertEquals(1000, rich.points);
        h.waitFor("the pay screen to close", dialog::isDestroyed);
        // The stored order id is cleared once the payment has failed.
        assertEquals("", EGUtil.getOrderId(h.app, "orderId"));
    }

    @Test
    public void tooFewPointsOfferATopUpPage() throws Exception {
        start("only");
        h.server.setPrice("gems", "1.15");
        // 114 is one point short of the 115 needed, so the screen offers a top-up instead of a
        // password.
        GameServer.User poor = account(114);

        PlatformMgr.call("Pay", "Pay", GEMS);
        NewMainDialogActivity dialog = awaitDialog();
        assertEquals("Your balance: 114 points", text(dialog, R.id.eg_new_pay_eg_dian_tv));
        h.click(dialog, R.id.eg_new_pay_recharge2h5_btn);

        H5PayActivity topUp = h.nextActivity(H5PayActivity.class);
        WebView page = topUp.findViewById(R.id.eg_new_h5pay_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The top-up page carries the logged-in account's uid and token. It uses isCenter=no,
        // where the user centre uses yes.
        assertTrue(url, url.startsWith("https://center.mngo.com/recharge/index?uid=" + poor.uid + "&token=" + poor.token));
        assertTrue(url, url.endsWith("&isCenter=no&show_header=1"));
        h.outsideLinksOpenInTheBrowser(page);
        // The points dialog has closed by the time the top-up page is open.
        assertTrue(dialog.isDestroyed());
    }

    @Test
    public void aGuestWithoutAnAccountIsAskedToBindFirst() throws Exception {
        start("only");
        // A quick-play guest has no account holding points.
        h.quickPlay();

        // With "only", the guest gets the bind screen and no pay result is logged.
        PlatformMgr.call("Pay", "Pay", GEMS);

        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        assertNotNull(dialog.findViewById(R.id.eg_new_pay_reg_bind_close_btn));
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void theChooserPaysWithPointsOrHandsOverToGooglePlay() throws Exception {
        start("yes");
        // Enough for 499 points.
        GameServer.User rich = account(1000);
        PlatformMgr.call("Pay", "Pay", GEMS);
        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        h.click(dialog, R.id.eg_new_choose_payment_egpay_btn);
        // The same dialog swaps its content, so the test waits for the password button to appear
        // in it.
        h.waitFor("the password screen", () -> dialog.findViewById(R.id.eg_new_pay_input_ensure_buy_btn) != null);
        type(dialog, R.id.eg_new_pay_egpoint_input_pwd_et, "secret1");
        h.click(dialog, R.id.eg_new_pay_input_ensure_buy_btn);
        h.waitFor("the pay result", () -> !payResults().isEmpty());
        // 1000 - 499 = 501.
        assertEquals(501, rich.points);

        installPlayStore();
        PlatformMgr.call("Pay", "Pay", GEMS);
        NewMainDialogActivity chooser = h.nextActivity(NewMainDialogActivity.class);
        // The store is installed but no purchase is set, so billing cancels.
        h.click(chooser, R.id.eg_new_choose_payment_google_pay_btn);
        h.nextActivity(PayGooglePayActivity.class);
        h.idle();
        // Code 1 follows the earlier 0, and the chooser has closed.
        assertEquals(Arrays.asList("psy result:0", "psy result:1"), payResults());
        assertTrue(chooser.isDestroyed());
    }

    @Test
    public void aGuestBindsFromTheChooserAndContinuesToTheChoice() throws Exception {
        start("yes");
        h.quickPlay();
        PlatformMgr.call("Pay", "Pay", GEMS);
        NewMainDialogActivity dialog = h.nextActivity(NewMainDialogActivity.class);
        h.click(dialog, R.id.eg_new_choose_payment_egpay_btn);
        type(dialog, R.id.eg_new_pay_reg_banding_account_et, "hero01");
        type(dialog, R.id.eg_new_pay_reg_banding_input_pwd_et, "secret1");
        // The agreement box starts ticked, so this click unticks it and the bind is refused with
        // the not-checked toast.
        h.click(dialog, R.id.eg_new_pay_reg_banding_select_ib);
        h.click(dialog, R.id.eg_new_pay_reg_or_banding_btn);
        assertEquals(dialog.getString(R.string.eg_string_user_reg_not_checked_hint), ShadowToast.getTextOfLatestToast());
        // Tick the box again, and the bind now goes through.
        h.click(dialog, R.id.eg_new_pay_reg_banding_select_ib);
        h.click(dialog, R.id.eg_new_pay_reg_or_banding_btn);

        h.waitFor("the bound screen", () -> dialog.findViewById(R.id.eg_new_pay_banding_success_btn) != null);
        // The guest's server record now carries the chosen username.
        assertEquals("hero01", h.server.users().get(0).username);
        h.click(dialog, R.id.eg_new_pay_banding_success_btn);
        // Confirming the bind returns to the payment chooser.
        assertNotNull(dialog.findViewById(R.id.eg_new_choose_payment_google_pay_btn));
    }

    /**
     * Sets thirdpay on the server before launch, then waits until the app has stored it.
     */
    private void start(final String thirdpay) throws Exception {
        h.server.setParam("thirdpay", thirdpay);
        h.launch();
        // The lookup falls back to "no", so for "no" this can hold before the parameters arrive.
        h.waitFor("the server params", () -> thirdpay.equals(EGUtil.getParam(h.app, "thirdpay", "no")));
    }

    private GameServer.User account(int points) throws Exception {
        // The account is registered with the MD5 of secret1, while the login below uses the plain
        // password.
        GameServer.User user = h.server.addAccount("hero01", EGUtil.md5("secret1"));
        // The balance lives on this server record, so tests read deductions from the returned
        // object.
        user.points = points;
        h.logInWithAccount("hero01", "secret1");
        return user;
    }

    private NewMainDialogActivity awaitDialog() throws Exception {
        // The points screen does not start at once, so the test waits for any started activity
        // before taking it as the dialog.
        h.waitFor("the pay screen", () -> shadowOf(h.app).peekNextStartedActivity() != null);
        return h.nextActivity(NewMainDialogActivity.class);
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        // The Play Store's package name, whose presence decides whether Google Play billing
        // starts.
        store.packageName = "com.android.vending";
        shadowOf(h.app.getPackageManager()).installPackage(store);
    }

    private void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared, so an older toast with the same text also satisfies
        // the wait.
        h.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static java.util.List<String> payResults() {
        // Keeps only the pay-result lines under this log tag, in logged order.
        return logs("MngoModule--").stream().filter(m -> m.startsWith("psy result:"))
                .collect(java.util.stream.Collectors.toList());
    }

    private static String text(NewMainDialogActivity dialog, int id) {
        // Throws if the id is absent from the dialog's current layout or is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
