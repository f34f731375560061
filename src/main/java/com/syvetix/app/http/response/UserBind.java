/*
 * One third-party account binding with openid, tokens and expiry, listed under Oauthbind in the
 * user responses.
 */
package com.syvetix.app.http.response;

public class UserBind {

    public String id;
    public String source;
    public String user_id;
    public String oauth_openid;
    public String oauth_token;
    public String refresh_token;
    public String oauth_name;
    public String expires;
}
