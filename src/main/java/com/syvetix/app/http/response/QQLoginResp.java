/*
 * Token result with openid and expiry; it declares its own ret and msg rather than extending
 * BaseJsonResp.
 */
package com.syvetix.app.http.response;

/**
 * Auth pojo
 */

public class QQLoginResp {

    public int ret;
    public String openid;
    public String access_token;
    public String pay_token;
    public String expires_in;
    public String pf;
    public String pfkey;
    public String msg;

}
