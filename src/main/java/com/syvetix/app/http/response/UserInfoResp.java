/*
 * Current user details: uid, version, session_id, the User record, its settings string and the
 * Oauthbind list.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 用户信息
 */

public class UserInfoResp extends BaseJsonResp{

    public String uid;
    public int version;
    public String session_id;
    public User User;
    public String UserSetting;
    public List<UserBind> Oauthbind;
    public List<Object> Role;
    public List<Object> Company;
}
