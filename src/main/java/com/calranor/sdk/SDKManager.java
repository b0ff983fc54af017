/*
 * Bridges a Unity game to OmniSDK account services and to AppsFlyer and Facebook event logging.
 * Init stores the activity and builds the Facebook logger. It must run before login, switching,
 * binding and event reporting, since these read those static fields. Account calls finish in
 * callbacks: on success each parses OmniSDK's user-info JSON, sends a LoginResult string to the
 * Unity object named SDKManager under LoginCallback, and then reports the account type through
 * regisAccount. Every message to Unity is posted to the UI thread.
 */
package com.calranor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.calranor.sdk.bean.LoginResult;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.callback.BindAccountCallback;
import com.velberia.shiyou.omnisdk.api.callback.LoginCallback;
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback;
import com.velberia.shiyou.omnisdk.api.callback.SwitchAccountCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public class SDKManager {
    private static String TAG="SDKManager";
    /**
     * Built lazily by getInstance; all working state lives in the static fields, so the instance
     * itself carries nothing.
     */
    private static SDKManager sdk;
    private static Activity mActivity;
    /**
     * Fixed value passed as the third LoginResult argument after every successful login, switch or
     * bind.
     */
    private static String  Omni_PID = "100";
    private static AppEventsLogger logger;
    public static SDKManager getInstance() {
        if (sdk == null)
            sdk = new SDKManager();
        return sdk;
    }
    public void Init(Activity activity){
        mActivity=activity;
        // facebook
        logger=AppEventsLogger.newLogger(mActivity);
    }
    /**
     * Posts the call to the UI thread of Unity's current activity and targets the game object
     * named SDKManager. The message arrives after this method returns, and
     * UnityPlayer.currentActivity must be set.
     */
    public static void javaSendMessageToUnity(final String callbackName, final String messageContent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("SDKManager",callbackName, messageContent);
            }
        });
    }

    /**
     * Same as the overload above, except the caller chooses the target game object.
     */
    public static void javaSendMessageToUnity(final String objectName,final String callbackName, final String messageContent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(objectName,callbackName, messageContent);
            }
        });
    }
    /**
     * role is only written to the log. Both reports go out only while AppsFlyer tracking isn't
     * stopped, and the Facebook event always carries success 1.
     */
    public static void eventCreateRole(String role){
        if (!AppsFlyerLib.getInstance().isStopped()) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_success", true);
            //上报创建角色事件，af_tutorial_completion AF的回传参数写死的格式
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "af_tutorial_completion", eventValue);
            Log.e(TAG, "eventCreateRole = "+role);
            //FB角色流程完成
            logCompleteTutorialEvent(true);
        }
    }

    /**
     * type maps to the method string: 3 gives Facebook, 4 gives GooglePlay, and any other value,
     * such as 1 for a guest, keeps the default. The same string goes to both AppsFlyer and
     * Facebook.
     */
    public static void  regisAccount(int type){
        if (!AppsFlyerLib.getInstance().isStopped()) {
            String account = "SeaSun";
            if (type == 3) {
                account = "Facebook";
            } else if (type == 4) {
                account = "GooglePlay";
            }
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_registration_method", account);
            //上报账号登录事件，af_complete_registration AF的回传参数写死的格式
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "af_complete_registration", eventValue);
            //FB账号登录事件
            logCompleteRegistrationEvent(account);
            Log.e(TAG, "regisAccount = "+ account);
        }
    }

    // FB账号注册完成
    public  static void logCompleteRegistrationEvent(String account){
        Bundle params = new Bundle();
        params.putString("fb_registration_method", account);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }
    //角色流程完成.
    public static void logCompleteTutorialEvent(boolean success){
        Bundle params = new Bundle();
        // Facebook receives the flag as an int, with true becoming 1 and false 0.
        params.putInt("fb_success", success ? 1:0);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    //登录
    public static void login()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("loginType", 0);
        // The call returns at once, and the callbacks later report to Unity's LoginCallback: the
        // result string on success, "1" on failure and "2" on cancel.
        OmniSDK.getInstance().login(mActivity, map, new LoginCallback() {
            @Override
            public void onSuccess() {
                String userInfo = OmniSDK.getInstance().getUserInfo();
                Gson gson = new Gson();
                // With Object values Gson decodes JSON numbers as Double, so a type of 3 arrives
                // as 3.0. Each key read below must be present, because toString is called on every
                // lookup.
                Map<String, Object> map = gson.fromJson(userInfo, new TypeToken<Map<String, Object>>() {}.getType());

                String cp_uid = map.get("uid").toString();// 用户ID
                String sdkToken = map.get("token").toString();// SDK Token
                String showName = map.get("cpUid").toString();// 厂商用户ID
                String type = map.get("type").toString();// 当前登录的用户类型
                // Going through double accepts that form: "3.0" parses to 3.0 and casts to 3,
                // which regisAccount maps to Facebook.
                int accountType = (int) Double.parseDouble(type);//转int
                if(1 == accountType){
                    Log.e(TAG, "Guest Account");
                }
                String name = map.get("showName").toString();;// 游戏中心用户展示昵称
                String ChannelId= OmniSDK.getInstance().getChannelId();//Channel ID

                // The cpUid value goes in first and the showName value second. They are followed
                // by the fixed pid, the channel id, the token and the raw type string, such as
                // "3.0".
                LoginResult loginResult = new LoginResult(showName,name,Omni_PID,ChannelId,sdkToken,type);
                javaSendMessageToUnity("LoginCallback",loginResult.toString());

                //账号状态
                regisAccount(accountType);
            }
            @Override
            public void onFailure(Pair<Integer, String> err) {
                Log.e(TAG, "login---onFailure");
                javaSendMessageToUnity("LoginCallback","1");
            }
            @Override
            public void onCancel() {
                Log.e(TAG, "login---onCancel");
                javaSendMessageToUnity("LoginCallback","2");
            }
        });
    }

    //登出
    public static void logout()
    {
        OmniSDK.getInstance().logout(mActivity, new ResponseCallback() {
            @Override
            public void onSuccess() {
                // Unity gets an empty message on LogoutCallback, but on failure nothing is sent,
                // so the game receives no reply.
                javaSendMessageToUnity("LogoutCallback","");
            }
            @Override
            public void onFailure(Pair<Integer, String> err) {

            }
        });

    }

    //切换账号
    public static void switchAccount()
    {
        HashMap extra = new HashMap();
        // Parses and reports the same way as login, and its result also goes to LoginCallback, so
        // Unity handles a switched account like a fresh login. Unlike login, failure is only
        // logged, cancel sends nothing, and there is no guest check.
        OmniSDK.getInstance().switchAccount(mActivity, extra, new SwitchAccountCallback() {

            @Override
            public void onSuccess() {
                String userInfo = OmniSDK.getInstance().getUserInfo();
                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(userInfo, new TypeToken<Map<String, Object>>() {}.getType());

                String cp_uid = map.get("uid").toString();// 用户ID
                String sdkToken = map.get("token").toString();// SDK Token
                String showName = map.get("cpUid").toString();// 厂商用户ID
                String type = map.get("type").toString();// 当前登录的用户类型.
                int accountType = (int) Double.parseDouble(type);//转int
                String name = map.get("showName").toString();;// 游戏中心用户展示昵称
                String ChannelId= OmniSDK.getInstance().getChannelId();//Channel ID

                LoginResult loginResult = new LoginResult(showName,name,Omni_PID,ChannelId,sdkToken,type);
                javaSendMessageToUnity("LoginCallback",loginResult.toString());

                regisAccount(accountType);
            }

            @Override
            public void onFailure(Pair<Integer, String> err) {
                Log.e("SDK",  "err = " + err.toString());
            }

            @Override
            public void onCancel() {

            }

        });
    }

    //绑定
    public static void bindAccount(){
        final HashMap extra = new HashMap();
        // Binding ends the same way as a switch: the updated user info goes through LoginCallback
        // and is reported via regisAccount. Failure is only logged, and cancel does nothing.
        OmniSDK.getInstance().bindAccount(mActivity, extra, new BindAccountCallback() {

            @Override
            public void onSuccess() {
                String userInfo = OmniSDK.getInstance().getUserInfo();
                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(userInfo, new TypeToken<Map<String, Object>>() {}.getType());

                String cp_uid = map.get("uid").toString();// 用户ID
                String sdkToken = map.get("token").toString();// SDK Token
                String showName = map.get("cpUid").toString();// 厂商用户ID
                String type = map.get("type").toString();// 当前登录的用户类型.
                int accountType = (int) Double.parseDouble(type);//转int
                String name = map.get("showName").toString();;// 游戏中心用户展示昵称
                String ChannelId= OmniSDK.getInstance().getChannelId();//Channel ID
                LoginResult loginResult = new LoginResult(showName,name,Omni_PID,ChannelId,sdkToken,type);
                javaSendMessageToUnity("LoginCallback",loginResult.toString());
                regisAccount(accountType);

            }

            @Override
            public void onFailure(Pair<Integer, String> err) {
                Log.e("SDK",  "err = " + err.toString());
            }

            @Override
            public void onCancel() {

            }
        });

    }


}
