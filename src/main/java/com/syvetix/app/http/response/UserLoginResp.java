/*
 * Login result: a session_id plus a userinfo block that repeats every User field and adds
 * login-only ones such as token, Oauthbind, is_new_user and login_hook_msg.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * Auth pojo
 */

public class UserLoginResp extends BaseJsonResp{

    public UserInfo userinfo;
    public String session_id;


    /**
     * Separate from User, so a field added to one does not appear in the other; UserRegisterResp
     * also uses this type for its userinfo.
     */
    public static class UserInfo {
        public String id;
        public String username;
        public String mobile;
        public String email;
        public String nickname;
        public String screen_name;
        public String image;
        public String avatar;
        public String description;
        public String bio;
        public String sex;
        public String website;
        public String timezone;
        public String location;
        public String province;
        public String city;
        public String qq;
        public String wechat;
        public String score;
        public String status;
        public String last_login;
        public String client_ip;
        public String invite_code;
        public String activation_key;
        public String company_id;
        public String idcard;
        public String UserSetting;
        public String published;
        public String created;
        public String updated;
        public String deleted;
        public String token;
        public List<UserBind> Oauthbind;
        public List<String> role_id;

        /**
         * As primitives, is_new_user and rols default to false and 0 rather than null when left
         * unset.
         */
        public boolean is_new_user;
        public String login_hook_msg;

        public String code;
        public String session_flash;
        public int rols;

    }
}
