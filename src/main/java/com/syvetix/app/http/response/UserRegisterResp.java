/*
 * Registration result whose userinfo uses the login response's UserInfo type.
 */
package com.syvetix.app.http.response;

public class UserRegisterResp extends BaseJsonResp{

    public UserLoginResp.UserInfo userinfo;

    public static class UserInfo {
        public String id;
        public String username;
        public String mobile;
    }
}
