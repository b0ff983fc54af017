/*
 * Hosts the Unity player and relays its overridden lifecycle, result, permission and key callbacks
 * to the object from OmniSDKActivity.SDKActivity(), passing itself as the activity. onCreate lets
 * Unity build first, then calls SDKManager Init with this activity, and only then relays onCreate.
 * Most callbacks run the superclass first and the SDK second. Back press and key presses reach the
 * SDK before Unity.
 */
package com.calranor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's player activity, with each lifecycle callback forwarded to
 * OmniSDKActivity so that the SDK sees the game's lifecycle.
 */
public class GameActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init receives this activity after Unity's setup and before the SDK's own onCreate hook
        // runs.
        SDKManager.getInstance().Init(this);
        OmniSDKActivity.SDKActivity().onCreate(savedInstanceState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OmniSDKActivity.SDKActivity().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OmniSDKActivity.SDKActivity().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmniSDKActivity.SDKActivity().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OmniSDKActivity.SDKActivity().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OmniSDKActivity.SDKActivity().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OmniSDKActivity.SDKActivity().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OmniSDKActivity.SDKActivity().onNewIntent(intent, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relayed after super, so the SDK writes into the same bundle that Unity has already
        // filled.
        OmniSDKActivity.SDKActivity().onSaveInstanceState(outState, this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OmniSDKActivity.SDKActivity().onRestoreInstanceState(savedInstanceState, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OmniSDKActivity.SDKActivity().onConfigurationChanged(newConfig, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OmniSDKActivity.SDKActivity().onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OmniSDKActivity.SDKActivity().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the press before super.onBackPressed, which may finish the activity.
        OmniSDKActivity.SDKActivity().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit: when the SDK returns true the key counts as handled and Unity's onKeyDown
        // never runs; when it returns false, Unity's result is returned.
        return OmniSDKActivity.SDKActivity().onKeyDown(keyCode, event, this) || super.onKeyDown(keyCode, event);
    }
}
