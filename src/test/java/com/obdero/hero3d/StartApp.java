/*
 * Runs one full launch and prints a readable report rather than asserting. After launch it waits
 * for the SDK's first requests and for the stored thirdpay parameter. It then reads PlatformMgr's
 * private module list by reflection, the first content view, any dialog that is showing and the
 * harness logs. Last it sends a User Login call and reports the fragment shown by the SDK's dialog
 * activity, followed by every message the game side received.
 */
package com.obdero.hero3d;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.utils.EGUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the app as the launcher does,
 * with the stand-in game server on loopback, and prints what the player sees first and what the
 * game side receives. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final GameHarness h = new GameHarness();

    @Test
    public void start() throws Exception {
        h.server.setParam("thirdpay", "no");
        WaterUnityPlayerActivity game = h.launch();
        // Both conditions are needed: two requests can be seen before the parameter is saved, and
        // the null fallback means getParam returns null until something is stored.
        h.waitFor("the SDK's first requests", () -> h.server.requests().size() >= 2
                && EGUtil.getParam(game, "thirdpay", null) != null);

        StringBuilder out = new StringBuilder("\n=== The app started ===\n");
        out.append("Launched: ").append(game.getComponentName().getClassName()).append('\n');
        out.append("Modules:");
        // mModules is private, so it is read by reflection; renaming that field makes this line
        // throw NoSuchFieldException.
        Field modules = PlatformMgr.class.getDeclaredField("mModules");
        modules.setAccessible(true);
        for (Object module : (List<?>) modules.get(PlatformMgr.getInstance())) {
            out.append(' ').append(((Module) module).mName);
        }
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        out.append("\nThe player sees: the game view (").append(content.getClass().getSimpleName()).append(")\n");
        // The latest dialog can be null when none was opened, or one that has already been
        // dismissed, hence both checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  and a dialog: ").append(text(dialog, android.R.id.message))
                    .append(" [").append(text(dialog, android.R.id.button1)).append("] [")
                    .append(text(dialog, android.R.id.button2)).append("]\n");
        }
        out.append("The game server answered: ").append(h.server.requests()).append('\n');
        out.append("Server params stored: thirdpay=").append(EGUtil.getParam(game, "thirdpay", null)).append('\n');
        out.append("Logged by the stand-ins: ").append(GameHarness.logs("CrashReport"))
                .append(GameHarness.logs("Fabric")).append(GameHarness.logs("AppsFlyerLib")).append('\n');

        out.append("The game asks to log in: PlatformMgr.call(\"User\", \"Login\", \"\")\n");
        PlatformMgr.call("User", "Login", "");
        // Queued work runs first, so the login activity has been started by the time nextActivity
        // looks for it.
        h.idle();
        // get(0) expects at least one fragment; an empty list throws IndexOutOfBoundsException.
        out.append("  the SDK opens: ").append(h.nextActivity(com.rensara.sdk.activity.NewMainDialogActivity.class)
                .getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName()).append('\n');
        out.append("The game received: ").append(GameHarness.gameMessages()).append('\n');
        System.out.println(out);
    }

    /**
     * Returns "" for a missing id or a view that is not a TextView, so a dialog with no second
     * button still prints.
     */
    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
