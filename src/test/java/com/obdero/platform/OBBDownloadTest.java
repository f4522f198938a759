/*
 * Checks the expansion-file step that runs at launch. It compares the obb file in getObbDir with
 * the obb_md5 meta-data and asks to download when the file is missing or its MD5 differs. The
 * tests answer that question, the storage permission request (code 101) and downloader callbacks,
 * following the path from question to permission to MyDownloaderService and its progress dialog.
 * setUp mounts external storage, and tests change the file or the meta-data before launch, so the
 * check reads them.
 */
package com.obdero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.vending.MyDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.obdero.hero3d.WaterUnityPlayerActivity;
import com.obdero.platform.api.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OBBDownloadTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public final GameHarness h = new GameHarness();
    private File obb;

    @Before
    public void setUp() throws Exception {
        // Both the default external storage and an added sdcard directory are reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        // The name follows main.<version>.<package>.obb with version 1, the path that launch looks
        // for.
        obb = new File(h.app.getObbDir(), "main.1." + h.app.getPackageName() + ".obb");
    }

    @Test
    public void missingDataAsksToDownloadAndTheRefusedLicenceIsShown() throws Exception {
        // With storage already granted, the positive answer starts the service with no permission
        // request, and the progress dialog ends up showing the unlicensed failure message.
        h.grantStorage();
        WaterUnityPlayerActivity game = h.launch();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.obb_download_dialog_message), message(ask));
        // The question cannot be cancelled; quitOrBackOnTheQuestionEndsTheGame shows that the back
        // key still finishes the game.
        assertFalse(shadowOf(ask).isCancelable());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        Intent service = shadowOf(h.app).getNextStartedService();
        assertEquals(MyDownloaderService.class.getName(), service.getComponent().getClassName());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.state_failed_unlicensed), message(progress));
    }

    @Test
    public void dataWithTheManifestsMd5InEitherCaseNeedsNoDownload() throws Exception {
        writeObb("game data");
        // The manifest value is upper-cased yet no dialog opens and the file stays, so the
        // comparison ignores case.
        setManifestMd5(Util.getFileMD5(obb).toUpperCase());

        h.launch();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(obb.isFile());
    }

    @Test
    public void dataWithAnotherMd5IsDeletedAndDownloadedAgain() throws Exception {
        writeObb("damaged");
        // The appended "f" makes the value one character longer, so it differs even when the
        // digest has no '0' to replace.
        setManifestMd5(Util.getFileMD5(obb).replace('0', '1') + "f");

        h.launch();

        assertFalse(obb.exists());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantingTheAskedPermissionStartsTheDownload() throws Exception {
        WaterUnityPlayerActivity game = h.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without the storage permission, the positive answer only requests it with code 101 and
        // starts no service.
        h.idle();
        assertEquals(101, shadowOf(game).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(h.app).getNextStartedService());

        h.grantStorage();
        // The permission is granted first, so once the result is delivered the download service
        // starts and a ProgressDialog appears.
        game.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        assertNotNull(shadowOf(h.app).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aDenialExplainsThePermissionOrLeadsToSettings() throws Exception {
        WaterUnityPlayerActivity game = h.launch();

        // The permission dialogs are framework AlertDialogs, while the download question is a
        // support-library one. With no rationale due, a denial leads to the app details settings
        // screen.
        game.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog settings = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        // With a rationale due, a denial instead explains the permission, and its positive button
        // requests code 101 again.
        shadowOf(h.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        game.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog rationale = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.eg_string_user_permission_tips_content), message(rationale));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        assertEquals(101, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void quitOrBackOnTheQuestionEndsTheGame() throws Exception {
        WaterUnityPlayerActivity game = h.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no destroys the game; restart() gives a new activity, and the back key on its
        // question finishes that one too.
        h.idle();
        assertTrue(game.isDestroyed());

        WaterUnityPlayerActivity again = h.restart();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertNotSame(game, again);
    }

    @Test
    public void downloaderStatesShowTheirMessages() throws Exception {
        h.grantStorage();
        WaterUnityPlayerActivity game = h.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        OBBDownload module = GameHarness.module(OBBDownload.class);

        // Each state maps to its own message: CONNECTING shows the fetching text, DOWNLOADING the
        // network text and PAUSED_ROAMING the sdcard text. Progress changes the message only while
        // downloading, as a percent of the second value over the first: 50 of 200 gives 25%.
        module.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
        assertEquals(game.getString(R.string.state_fetching_url), message(progress));
        module.onDownloadProgress(new DownloadProgressInfo(100, 10));
        assertEquals(game.getString(R.string.state_fetching_url), message(progress));
        module.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertEquals(game.getString(R.string.state_paused_network_unavailable), message(progress));
        module.onDownloadProgress(new DownloadProgressInfo(200, 50));
        assertEquals(game.getString(R.string.obb_download_progresss_message) + "\n25%", message(progress));
        module.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_ROAMING);
        assertEquals(game.getString(R.string.state_paused_sdcard_unavailable), message(progress));
    }

    /**
     * Reads the message view shared by the framework and support dialogs tested here.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void writeObb(String content) throws Exception {
        obb.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(obb);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /**
     * The meta-data is edited in the package info before launch, so the check at start reads this
     * value.
     */
    private void setManifestMd5(String md5) {
        shadowOf(h.app.getPackageManager()).getInternalMutablePackageInfo(h.app.getPackageName())
                .applicationInfo.metaData.putString("obb_md5", md5);
    }
}
