/*
 * Full user record in which every field is a String except role_id, a list of strings. It has no
 * logic and is the type of UserInfoResp's User field.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 用户信息
 */

public class User {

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
    /**
     * Held as a plain String here and in UserInfoResp, so any structure inside it must be parsed
     * by the caller.
     */
    public String UserSetting;
    public String published;
    public String created;
    public String updated;
    public String deleted;
    public List<String> role_id;
}
