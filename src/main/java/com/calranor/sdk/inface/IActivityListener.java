/*
 * Declares hooks that match Android Activity lifecycle, input, result and permission callbacks.
 * Each hook takes the Activity concerned as its last argument.
 */
package com.calranor.sdk.inface;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface IActivityListener {

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Configuration newConfig,Activity activity);

    void onCreate(Bundle savedInstanceState,Activity activity);

    void onNewIntent(Intent intent,Activity activity);

    void onSaveInstanceState(Bundle outState,Activity activity);

    void onRestoreInstanceState(Bundle savedInstanceState,Activity activity);

    /**
     * Takes the same arguments as Activity.onKeyDown plus the activity. The boolean result follows
     * the same convention, where true marks the key event as handled.
     */
    boolean onKeyDown(int keyCode, KeyEvent event,Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data,Activity activity);

    /**
     * As in Android's permission callback, grantResults holds one entry per name in permissions,
     * at the same index.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,Activity activity);

}
