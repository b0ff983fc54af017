/*
 * Stand-in for Unity's UnityPlayerActivity (the engine is not served; this is not Unity's code):
 * the game activity's base class. It makes itself UnityPlayer.currentActivity and shows no engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
