/*
 * Drives Facebook login and the follow-up social-info, friend-list and invite requests, and
 * reports each result through the caller's callbacks. Every entry point records a PendingAction
 * first. The shared login callback and the cancel and failure helpers all branch on that field to
 * choose the callback and response code. When a request lacks a session or permissions, the code
 * starts a Facebook login instead, and the login success handler re-enters the request for the
 * recorded action. Login results go to loginCallback, which only execute sets; all other actions
 * report to resultCallback, which only doAction sets.
 */
package com.velberia.shiyou.omnisdk.plugin.facebook

import android.app.Activity
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.model.GameRequestContent
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.printDebugStackTrace
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.FriendInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An instance tracks one pending action at a time; starting a new action overwrites action, and
 * for non-login actions also resultCallback, which later callbacks then use.
 */
internal class FacebookLoginProcess(
    private val activity: Activity,
    private val permissions: ArrayList<String> = arrayListOf("public_profile")
) {

    private val tag = "FacebookLoginProcess"

    /**
     * Every callback path reads this field, so execute and doAction assign it before any login or
     * Graph request starts.
     */
    private lateinit var action: PendingAction
    /**
     * Only execute assigns this, so the LOGIN branches of the helpers below rely on execute having
     * run first.
     */
    private lateinit var loginCallback: FacebookApiCallback<FacebookUserInfo>
    /**
     * Only doAction assigns this; every non-login action uses it, including the invite dialog
     * callback registered in initInvite.
     */
    private lateinit var resultCallback: ResultCallback

    /**
     * invite reads this only when the /me response arrives, so doAction sets it before initInvite
     * and invite run.
     */
    private lateinit var inviteMessage: String
    private lateinit var inviteDialog: GameRequestDialog


    /**
     * Built once on first use, so the outcome of needGenderInfo is fixed for this instance;
     * public_profile is always present, so the list is never empty.
     */
    private val permissionsForSocialInfo by lazy {
        arrayListOf<String>().apply {
            add("public_profile")
            if (needGenderInfo()) {
                add("user_gender")
            }
        }
    }

    /**
     * Also built once; user_friends is added only when SDKInfo asks for friend info, otherwise
     * only public_profile is required.
     */
    private val permissionsForFriendInfo by lazy {
        arrayListOf<String>().apply {
            add("public_profile")
            if (SDKInfo.isNeedFacebookFriendInfo()) {
                add("user_friends")
            }
        }
    }

    // ============================================================================================

    fun execute(callback: FacebookApiCallback<FacebookUserInfo>) {
        action = PendingAction.LOGIN
        loginCallback = callback
        // Logging out clears any cached session, so the user always goes through the login flow
        // and onSuccess receives a fresh token.
        LoginManager.getInstance().logOut()
        login()
    }

    fun doAction(action: PendingAction, callback: ResultCallback, message: String = "") {
        this.action = action
        this.resultCallback = callback
        LogUtils.debugI(tag, "start to process => ${action.name.lowercase()}")

        // GET_SOCIAL and GET_FRIEND start a login themselves when permissions are missing; INVITE
        // builds a fresh dialog first so its callback is registered before the dialog can be
        // shown. Any other PendingAction, including LOGIN, does nothing here.
        when (action) {
            PendingAction.GET_SOCIAL -> getSocialInfo(callback)
            PendingAction.GET_FRIEND -> getFriendInfo(callback)
            PendingAction.INVITE -> {
                inviteMessage = message
                initInvite()
                invite(callback)
            }
            else -> {} // do nothing
        }
    }


    /**
     * this callback is used for:
     * - login action. cancel and fail will callback to outside;
     * - other action. cancel and fail will be convert to other code and callback to outside.
     */
    private fun registerLoginCallback() {
        LoginManager.getInstance()
            .registerCallback(
                FacebookApi.getInstance().callbackManager,
                object : FacebookCallback<LoginResult> {

                    override fun onSuccess(result: LoginResult?) {
                        LogUtils.debugD(tag, "login successfully ")

                        // For LOGIN the token becomes user info; for the other actions the login
                        // only supplied a session or permissions, so the original request is
                        // retried.
                        when (action) {
                            PendingAction.LOGIN -> result?.accessToken?.let { accessToken ->
                                LogUtils.debugI(tag, "access token received")
                                LogUtils.debugI(tag, "granted permissions : ${accessToken.permissions}")

                                requestUserInfo(accessToken)
                            } ?: callbackFailed(OmniResponseCode.unknownError.first, OmniResponseCode.unknownError.second)
                            PendingAction.GET_SOCIAL -> {

                                // Permissions are checked again because login can succeed while
                                // the user declines some of them; reporting cancellation here
                                // instead of retrying stops getSocialInfo from starting another
                                // login.
                                if (arePermissionsGranted(permissionsForSocialInfo)) {
                                    getSocialInfo(resultCallback)
                                } else {
                                    callbackCancelled()
                                }
                            }
                            PendingAction.GET_FRIEND -> {

                                if (arePermissionsGranted(permissionsForFriendInfo)) {
                                    getFriendInfo(this@FacebookLoginProcess.resultCallback)
                                } else {
                                    callbackCancelled()
                                }
                            }
                            // invite only checks for a session, so after a successful login it
                            // goes straight on to the /me request and the dialog.
                            PendingAction.INVITE -> invite(resultCallback)
                        }
                    }

                    override fun onCancel() {
                        callbackCancelled()
                    }

                    override fun onError(error: FacebookException?) {
                        // For non-login actions callbackFailed ignores this code and reports the
                        // action's fixed failure code; the message is only logged.
                        callbackFailed(ResponseCode.failedToLogin.first, error?.message)
                    }
                }
            )
    }

    // ============================================================================================

    private fun login() {
        LogUtils.debugI(tag, "login() called")

        // first callback before log in
        registerLoginCallback()
        // Uses the constructor's permission list, public_profile unless the caller passed another;
        // invite also falls back to this login when no session exists.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
    }

    /**
     * request basic user info, include : id\name\tokenForBusiness
     *
     * @param accessToken access token
     * @return AsyncTask
     */
    private fun requestUserInfo(accessToken: AccessToken): GraphRequestAsyncTask {
        val graphRequest = GraphRequest.newMeRequest(
            accessToken,
            object : GraphRequest.GraphJSONObjectCallback {
                override fun onCompleted(user: JSONObject?, response: GraphResponse?) {
                    val id = user?.optString("id", "")
                    val name = user?.optString("name", "")
                    val tokenForBusiness = user?.optString("token_for_business", "")

                    // id and token_for_business must both be non-null and non-blank, but name may
                    // be missing; if token_for_business is absent, the login fails with
                    // failedToGetUserInfo, and the Graph error code and message go only into the
                    // log text.
                    if (verifyResult(id, tokenForBusiness)) {
                        // The non-null assertion holds because verifyResult has just rejected a
                        // null id.
                        val fbUserInfo = FacebookUserInfo(id!!).apply {
                            this.name = name ?: ""
                            this.accessToken = accessToken.token
                            this.tokenForBusiness = tokenForBusiness ?: ""
                        }
                        callbackSucceeded(fbUserInfo)
                    } else {
                        callbackFailed(ResponseCode.failedToGetUserInfo.first,
                            "(code = ${response?.error?.errorCode}, desc = ${response?.error?.errorMessage})"
                        )
                    }
                }
            })

        graphRequest.apply {
            parameters = Bundle().apply {
                // Only these three fields are requested, and verifyResult requires two of them.
                putString("fields", "id,name,token_for_business")
            }
        }

        return graphRequest.executeAsync()
    }

    private fun loginForSocialInfo() {
        LogUtils.debugI(tag, "loginForFriendInfo() called")
        registerLoginCallback()
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionsForSocialInfo)
    }

    private fun loginForFriendInfo() {
        LogUtils.debugI(tag, "loginForFriendInfo() called")
        registerLoginCallback()
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionsForFriendInfo)
    }

    /**
     * Check if these permissions are granted
     */
    private fun arePermissionsGranted(requestPermissions: ArrayList<String>): Boolean {
        return with(requestPermissions) {
            // Returns false whenever there is no session, and an empty list passes once logged in.
            // Each requested permission must appear in the current token's granted set, so one
            // declined permission is enough to fail.
            FacebookApi.getInstance().isLoggedIn() && (isEmpty() || all {
                AccessToken.getCurrentAccessToken().permissions.contains(it)
            })
        }
    }

    // ============================================================================================

    private fun getSocialInfo(callback: ResultCallback) {

        // Without the permissions this starts a login and returns; after a successful login the
        // callback checks again and calls back in here, or reports cancellation.
        if (arePermissionsGranted(permissionsForSocialInfo)) {

            val grRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(user: JSONObject?, response: GraphResponse?) {
                        LogUtils.debugD(
                            tag,
                            "user $user"
                        )

                        user?.let {
                            val socialInfo = convertToSocial(it)

                            // convertToSocial can return null, and a missing user fails the same
                            // way; both report failedToGetSocialInfo through the current action's
                            // branch.
                            if (socialInfo == null) {
                                callbackFailed(ResponseCode.failedToGetSocialInfo.first, "socialInfo == null")
                            } else {
                                // Success goes to the callback passed in, while failures go to
                                // resultCallback; doAction passes the same object, so both reach
                                // the same caller.
                                callback.onSuccess(socialInfo.toJson())
                            }
                        } ?: callbackFailed(ResponseCode.failedToGetSocialInfo.first, "user == null")
                    }
                })

            grRequest.apply {
                parameters = Bundle().apply {
                    putString("fields", getSocialInfo())
                }
            }.executeAsync()

        } else {
            loginForSocialInfo()
        }
    }

    private fun getFriendInfo(callback: ResultCallback) {

        if (arePermissionsGranted(permissionsForFriendInfo)) {

            // The list is new on each call, so friends never accumulate across calls; entries that
            // convertToFriend cannot map are skipped instead of failing the list.
            val friendList = mutableListOf<FriendInfo>()

            val grRequest = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                object : GraphRequest.GraphJSONArrayCallback {
                    override fun onCompleted(list: JSONArray?, response: GraphResponse?) {
                        try {
                            list?.let {
                                with(it.length()) {
                                    for (index in 0 until this) {
                                        list.getJSONObject(index)?.let { friend ->
                                            val friendInfo = convertToFriend(friend)

                                            friendInfo?.let { info -> friendList.add(info) }
                                        }
                                    }
                                }

                                // An empty array still succeeds and reports an empty JSON list.
                                callback.onSuccess(friendList.toJson())
                            } ?: callbackFailed(ResponseCode.failedToGetFriendInfo.first, "list == null")
                        } catch (e: JSONException) {
                            e.printDebugStackTrace()
                            callbackFailed(ResponseCode.failedToGetFriendInfo.first, e.message.toString())
                        }
                    }

                })

            grRequest.apply {
                parameters = Bundle().apply {
                    // Asks for up to 5000 friends in one response; no further pages are requested,
                    // so only this page is reported.
                    putString("limit", "5000")
                    putString("fields", getFacebookInformationConfig())
                }

            }.executeAsync()
        } else {
            loginForFriendInfo()
        }
    }


    // ============================================================================================

    private fun initInvite() {

        // A new dialog is created for every INVITE, and its callback is registered with the shared
        // callbackManager before invite can show it.
        inviteDialog = GameRequestDialog(activity)

        inviteDialog.registerCallback(
            FacebookApi.getInstance().callbackManager,
            object : FacebookCallback<GameRequestDialog.Result> {
                override fun onSuccess(result: GameRequestDialog.Result?) {
                    LogUtils.debugI(tag, "invite-onSuccess# result $result")

                    // Reports the recipient count as a string, so three invited friends give "3";
                    // a null result or recipient list gives the string "null".
                    resultCallback.onSuccess(result?.requestRecipients?.size.toString())
                }

                override fun onCancel() {
                    // These answers go straight to resultCallback, bypassing callbackCancelled and
                    // callbackFailed, so nothing is logged for them here.
                    resultCallback.onFailure(ResponseCode.cancelToInvite)
                }

                override fun onError(error: FacebookException?) {
                    resultCallback.onFailure(ResponseCode.failedToInvite)
                    error?.printDebugStackTrace()
                }

            }
        )
    }

    private fun invite(callback: ResultCallback) {
        LogUtils.debugI(tag, "invite# logged ${FacebookApi.getInstance().isLoggedIn()}")

        // Without a session the basic login() runs; because action is still INVITE, the login
        // success handler calls invite again.
        if (FacebookApi.getInstance().isLoggedIn()) {

            val grRequest = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(user: JSONObject?, response: GraphResponse?) {
                        LogUtils.debugI(
                            tag,
                            "invite# inviteMessage $inviteMessage ,user $user"
                        )

                        // The /me response only confirms that the session resolves to a user
                        // before the dialog opens; its fields are not otherwise used.
                        user?.let {
                            val request = GameRequestContent.Builder().setMessage(inviteMessage)

                            // The dialog's callback reports the user's answer on resultCallback.
                            inviteDialog.show(request.build())
                        } ?: callbackFailed(ResponseCode.failedToInvite.first, "user == null")
                    }
                })

            grRequest.apply {
                parameters = Bundle().apply {
                    putString("fields", getSocialInfo())
                }
            }.executeAsync()

        } else {
            login()
        }
    }

    // ============================================================================================

    private fun verifyResult(vararg dataItems: String?): Boolean {
        // all on an empty array is true, so calling this with no arguments would pass; here it
        // always receives two values.
        return dataItems.all { !it.isNullOrBlank() }
    }

    // ============================================================================================


    private fun callbackCancelled() {
        LogUtils.e(tag, "${action.name.lowercase()} cancelled")

        // A cancelled login reaches loginCallback.onCancel, while every other action turns
        // cancellation into a failure with its own cancel code.
        when (action) {
            PendingAction.LOGIN -> loginCallback.onCancel()
            PendingAction.GET_SOCIAL -> resultCallback.onFailure(ResponseCode.cancelToGetSocialInfo)
            PendingAction.GET_FRIEND -> resultCallback.onFailure(ResponseCode.cancelToGetFriendInfo)
            PendingAction.INVITE -> resultCallback.onFailure(ResponseCode.cancelToInvite)
        }
    }

    private fun callbackFailed(code: Int?, errorMessage: String?) {
        LogUtils.e(tag, "failed to process ${action.name.lowercase()} => [code = $code ,message = $errorMessage]")

        // Only LOGIN uses the incoming code; the errorMessage is only logged.
        when (action) {
            PendingAction.LOGIN -> loginCallback.onError(
                when (code) {
                    ResponseCode.failedToLogin.first -> ResponseCode.failedToLogin
                    ResponseCode.failedToGetUserInfo.first -> ResponseCode.failedToGetUserInfo
                    else -> OmniResponseCode.unknownError
                }
            )

            PendingAction.GET_SOCIAL -> resultCallback.onFailure(ResponseCode.failedToGetSocialInfo)
            PendingAction.GET_FRIEND -> resultCallback.onFailure(ResponseCode.failedToGetFriendInfo)
            PendingAction.INVITE -> resultCallback.onFailure(ResponseCode.failedToInvite)
        }
    }

    /**
     * Only the login path succeeds through here; the other actions call onSuccess on their
     * ResultCallback directly.
     */
    private fun callbackSucceeded(fbUserInfo: FacebookUserInfo) {

        LogUtils.debugI(tag, "login successfully : $fbUserInfo")

        loginCallback.onSuccess(fbUserInfo)
    }
}
