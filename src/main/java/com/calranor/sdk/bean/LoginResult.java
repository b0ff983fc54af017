/*
 * Holds the outcome of a login as six strings and turns them into a JSON object string in
 * toString. Each JSON key matches its field name.
 */
package com.calranor.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {

    private String cuid = "";
    private String cuname = "";
    private String pid = "";
    private String cpChannelid = "";
    private String token = "";
    private String accountType = "";

    /**
     * Arguments replace the empty-string defaults, so a null argument stays null. org.json then
     * leaves that key out of the output.
     */
    public LoginResult(String cuid, String cuname, String pid, String cpChannelid, String token, String accountType) {
        this.cuid = cuid;
        this.cuname = cuname;
        this.pid = pid;
        this.cpChannelid = cpChannelid;
        this.token = token;
        this.accountType = accountType;
    }

    @Override
    public String toString() {
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cuid", cuid);
            jsonObject.put("cuname", cuname);
            jsonObject.put("pid", pid);
            jsonObject.put("cpChannelid", cpChannelid);
            jsonObject.put("token", token);
            jsonObject.put("accountType", accountType);
            json = jsonObject.toString();
        } catch (JSONException e) {
            // If a put fails, the exception is printed and toString returns the empty string
            // rather than partial JSON.
            e.printStackTrace();
        }
        return json;
    }
}
