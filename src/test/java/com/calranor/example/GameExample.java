/*
 * Drives one scripted session under Robolectric and prints what the game received instead of
 * asserting on it. Before each step acts, it waits through TestSupportKt.idleUntil with a 5000 ms
 * limit. The finally block stops the server whatever happens in between.
 */
package com.calranor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calranor.sdk.GameActivity;
import com.calranor.sdk.SDKManager;
import com.calranor.sdk.TestSupportKt;
import com.unity3d.player.UnityPlayer;
import com.velberia.shiyou.omnisdk.basic.RIdUtils;
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import sdkserver.SdkServer;

/**
 * The start: plays Unity's part. It starts the SDK's server stand-in, starts the game activity
 * through the real application, calls SDKManager as the game's C# would (login as a guest on the
 * SDK's own screen, then logout) and prints each message that the game receives.
 * Run with `mvn -B test -Dtest=GameExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playTheGame() throws Exception {
        // Started before anything else, so it is already listening on DEFAULT_PORT when the game's
        // setup runs; the two lists are passed through as given.
        SdkServer server = SdkServer.start(SdkServer.DEFAULT_PORT, Arrays.asList("SG", "MY"), Collections.singletonList("gem_pack_1"));
        try {
            // Runs before the GameActivity is built, so the providers exist when its setup runs.
            TestSupportKt.startManifestProviders();
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            System.out.println("game started: " + game.getClass().getSimpleName());

            SDKManager.login();
            Intent[] started = new Intent[1];
            // A one-element array carries the intent out of the lambda, because a Java lambda can
            // only read effectively final locals; polling stops at the first activity the game
            // started.
            TestSupportKt.idleUntil(5000, () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
            // Robolectric records started activities without launching them, so the account screen
            // is built here from the captured intent.
            Activity screen = Robolectric.buildActivity(OmniAccountMainActivity.class, started[0]).setup().get();
            System.out.println("account screen shown; the player taps \"guest\", then \"continue\"");
            tap(screen, () -> guestOption(screen));
            tap(screen, () -> screen.findViewById(RIdUtils.INSTANCE.getId(screen, "omni_bind_tips_fragment_continue_button")));
            // The login result has to reach the game before logout is called.
            TestSupportKt.idleUntil(5000, () -> UnityPlayer.messages.size() > 0);

            System.out.println("the game logs out; the guest is warned first and continues");
            SDKManager.logout();
            // A guest's logout shows a warning dialog first, and pressing its negative button goes
            // on with the logout.
            TestSupportKt.idleUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // A second message is the logout result, which follows the login one.
            TestSupportKt.idleUntil(5000, () -> UnityPlayer.messages.size() > 1);

            System.out.println("messages the game received:");
            for (String message : UnityPlayer.messages) {
                System.out.println("  " + message);
            }
        } finally {
            server.stop();
        }
    }

    private interface ViewFinder {
        View find();
    }

    /** Waits for the view to show and taps it, as a player would (the SDK drops taps within 300 ms). */
    private static void tap(Activity screen, ViewFinder finder) throws InterruptedException {
        // The finder runs again on each poll, so a view that is created or replaced later is still
        // found.
        TestSupportKt.idleUntil(5000, () -> finder.find() != null && finder.find().isShown());
        Thread.sleep(320);
        finder.find().performClick();
    }

    /**
     * Returns the option whose button label equals the guest-login string, scanning only the
     * list's current children. It returns null while the list is absent or not filled yet, which
     * keeps tap polling.
     */
    private static View guestOption(Activity screen) {
        String text = RIdUtils.INSTANCE.getString(screen, "omni_sg_account_login_with_guest_account_text");
        RecyclerView list = screen.findViewById(RIdUtils.INSTANCE.getId(screen, "omni_login_entry_fragment_account_options_recycler_view"));
        int button = RIdUtils.INSTANCE.getId(screen, "omni_account_options_recycler_view_option_item_button");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            Button option = list.getChildAt(i).findViewById(button);
            if (option != null && text.contentEquals(option.getText())) return option;
        }
        return null;
    }
}
