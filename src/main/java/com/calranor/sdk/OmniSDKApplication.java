/*
 * Prepares the app process. It installs multidex support and shows OmniSDK the base context, then
 * at creation initialises OmniSDK and AppsFlyer attribution. The attribution results are only
 * written to the debug log. Memory and termination callbacks reach OmniSDK after the framework's
 * own handling.
 */
package com.calranor.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velberia.shiyou.omnisdk.api.OmniSDK;

import java.util.Map;

public class OmniSDKApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // super must run first so the base context is attached before MultiDex.install uses it.
        // Code held in secondary dex files can only load after that install, which is why OmniSDK
        // is reached last.
        super.attachBaseContext(base);
        //support for multidex
        MultiDex.install(this);
        // 初始化OmniSDK，在这里不需要做操作
        OmniSDK.getInstance().onApplicationAttachBaseContext(base);
    }
    /**
     * Key passed to AppsFlyerLib.init in onCreate.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化OmniSDK，在这里不需要做操作
        OmniSDK.getInstance().onApplicationCreate(this);
        // Each callback only logs, under tag AF_LOG_TAG, every attribute as "attribute: key =
        // value" or the error message. None of this data reaches OmniSDK or the game.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (

                        String attrName : conversionData.keySet())
                    Log.d("AF_LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AF_LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("AF_LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AF_LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // init registers the key and listener, and start then begins tracking for this
        // application, so init must stay before start.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
        Log.e("OmniSDKApplication", "OnCreat");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        OmniSDK.getInstance().onApplicationLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is dropped, so OmniSDK gets the same call whatever the level.
        OmniSDK.getInstance().onApplicationTrimMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        OmniSDK.getInstance().onApplicationTerminate();
    }
}
