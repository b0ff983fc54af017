/*
 * Holds string codes and Unity callback method names, which the comments say are sent back to
 * Unity.
 */
package com.calranor.sdk.constants;

public class Constants {
    /**
     * 以下为返回unity的标签
     */
    public static final String LOGIN_TAG_SUC = "0";
    /**
     * Status codes: success is "0", failure "1", cancel "2".
     */
    public static final String LOGIN_TAG_CANCEL = "2";
    public static final String LOGIN_TAG_FAIL = "1";

    /**
     * 以下为返回unity的callback的method名称
     */

    public static final String SendUnityMsgLogin = "LoginCallback";
    public static final String SendUnityMsgPay = "PayCallback";
    public static final String SendUnityMsgLogout = "LogoutCallback";

}
