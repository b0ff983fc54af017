/*
 * Relays an activity's lifecycle, intent, saved-state, configuration, result, permission and key
 * events to the OmniSDK singleton. A host activity that holds this listener can pass each callback
 * on with itself as an argument. Every method is a one-line forward that moves the Activity from
 * the last parameter to the first, and the class keeps no state besides its shared instance. Only
 * onKeyDown returns a value, which is OmniSDK's boolean.
 */
package com.calranor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calranor.sdk.inface.IActivityListener;
import com.velberia.shiyou.omnisdk.api.OmniSDK;

public class OmniSDKActivity implements IActivityListener {
    /**
     * Shared instance, built lazily by SDKActivity and reused afterwards; the class has no other
     * fields.
     */
    private static OmniSDKActivity sdkActivity;
    /**
     * Returns the single shared listener, creating it on the first call.
     */
    public static OmniSDKActivity SDKActivity()
    {
        if (sdkActivity == null){
            sdkActivity = new OmniSDKActivity();
        }
        return sdkActivity;
    }
    @Override
    public void onCreate(Bundle bundle,Activity activity) {
        // The argument order is swapped: the listener receives the Bundle first, while OmniSDK
        // takes the Activity first.
        OmniSDK.getInstance().onCreate(activity, bundle);
    }
    @Override
    public void onStart(Activity activity) {
        OmniSDK.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        OmniSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        OmniSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        OmniSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        OmniSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        OmniSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        OmniSDK.getInstance().onNewIntent(activity, intent);
    }
    @Override
    public void onSaveInstanceState(Bundle outState, Activity activity) {
        OmniSDK.getInstance().onSaveInstanceState(activity, outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        OmniSDK.getInstance().onRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
        OmniSDK.getInstance().onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // All three values pass through unchanged, so OmniSDK sees the same requestCode,
        // resultCode and data that the activity received.
        OmniSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        OmniSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed(Activity activity) {
        OmniSDK.getInstance().onBackPressed(activity);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, Activity activity) {
        // The boolean is OmniSDK's answer on whether it handled the key, and the caller can use it
        // to decide whether to run its own handling.
        return OmniSDK.getInstance().onKeyDown(activity, keyCode, event);
    }
}
