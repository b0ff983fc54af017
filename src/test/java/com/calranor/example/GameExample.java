package com.calranor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calranor.sdk.GameActivity;
import com.calranor.sdk.TestSupportKt;
import com.calranor.sdk.SDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import sdkserver.SdkServer;

/**
 * The start: plays Unity's part. It starts the SDK's server stand-in, starts the game activity
 * through the real application, calls SDKManager as the game's C# would and prints each message
 * that the game receives. Run with `mvn -B test -Dtest=GameExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playTheGame() throws Exception {
        SdkServer server = SdkServer.start(SdkServer.DEFAULT_PORT, Arrays.asList("SG", "MY"), Collections.singletonList("gem_pack_1"));
        try {
            TestSupportKt.startManifestProviders();
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            System.out.println("game started: " + game.getClass().getSimpleName());

            SDKManager.login();
            settle();
            SDKManager.logout();
            settle();

            System.out.println("messages the game received:");
            for (String message : UnityPlayer.messages) {
                System.out.println("  " + message);
            }
        } finally {
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
