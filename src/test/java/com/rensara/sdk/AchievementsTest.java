/*
 * Drives the Google Play Games sign-in and achievements calls of EGSDK against test doubles.
 * Results are read from the harness logs, the activities started for result, and toasts.
 * GoogleApiClient.setSignedIn decides whether a connection attempt succeeds. answerScreen feeds a
 * result code back to a started screen, as the real activity result would.
 */
package com.rensara.sdk;

import static com.obdero.hero3d.GameHarness.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.obdero.hero3d.GameHarness;
import com.obdero.hero3d.R;
import com.obdero.hero3d.WaterUnityPlayerActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    @Rule
    public final GameHarness h = new GameHarness();
    private WaterUnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        game = h.launch();
    }

    @Test
    public void aSignedInPlayerUnlocksAndSeesAchievements() throws Exception {
        GoogleApiClient.setSignedIn(true);

        // The first unlock only starts the connection, so it is never logged. After idle() lets
        // the connection finish, the second unlock is the only entry in the log.
        EGSDK.getInstance().achievementUnlock("first_win");
        h.idle();
        assertTrue(EGSDKImpl.getInstance().isSignedIn());
        EGSDK.getInstance().achievementUnlock("first_win");
        assertEquals(Arrays.asList("unlock first_win"), logs("Games.Achievements"));

        EGSDK.getInstance().doShowAchievements();
        // The achievements screen is started with request code 5001. Answering it with result code
        // 10001 leaves the player signed out.
        assertEquals(5001, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        h.answerScreen(game, Games.ACTION_SHOW_ACHIEVEMENTS, 10001, null);
        assertFalse(EGSDKImpl.getInstance().isSignedIn());
    }

    @Test
    public void signInIsAskedForAndRetriedAfterItsScreen() throws Exception {
        // With no signed-in account, connecting starts the sign-in screen with request code 9001.
        // Cancelling that screen shows the other-error toast and keeps the player signed out.
        EGSDK.getInstance().connectGoogle();
        h.idle();
        assertEquals(9001, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        h.answerScreen(game, GoogleApiClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(game.getString(R.string.signin_other_error), ShadowToast.getTextOfLatestToast());
        assertFalse(EGSDKImpl.getInstance().isSignedIn());

        // Asking for achievements while signed out tries the connection again. A successful answer
        // to the sign-in screen then signs the player in.
        EGSDK.getInstance().doShowAchievements();
        h.idle();
        GoogleApiClient.setSignedIn(true);
        h.answerScreen(game, GoogleApiClient.ACTION_SIGN_IN, Activity.RESULT_OK, null);
        assertTrue(EGSDKImpl.getInstance().isSignedIn());
    }

    @Test
    public void aFailureWithoutAResolutionShowsTheFallbackMessage() throws Exception {
        // A failure result built without a resolution has no screen to open. Only the fallback
        // toast appears, and no activity is started.
        EGSDKImpl.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
        h.idle();

        assertEquals("There was an issue with sign-in, please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
