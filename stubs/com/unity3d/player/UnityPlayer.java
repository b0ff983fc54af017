/*
 * Stand-in for Unity's UnityPlayer (the engine is not served; this is not Unity's code).
 * It holds only what the project calls: currentActivity and UnitySendMessage. Each message the
 * game would receive is logged and kept, so a run can read what came back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first, as "object.method: message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        Log.i("UnityPlayer", line);
        System.out.println("UnityPlayer " + line);
        messages.add(line);
    }
}
