/*
 * Holds login state for the process. The token is stored in preferences under "token" and so
 * outlives the process, while the user, bindings and auth list live only in static fields.
 * setMyAuths also selects the first auth as the current one. logout clears only the token, so the
 * in-memory fields keep their values.
 */
package com.syvetix.app.util;

import com.syvetix.app.http.response.MyAuthResp;
import com.syvetix.app.http.response.User;
import com.syvetix.app.http.response.UserBind;

import java.util.List;

public class UserUtil {

    private static User user;
    private static List<UserBind> userBinds;
    private static MyAuthResp.Content    curMyauth;
    private static List<MyAuthResp.Content> myAuths;

    public static void saveToken(String token){
        PreferencesUtil.putString("token",token);
    }

    public static String getToken(){
        return PreferencesUtil.getString("token","");
    }

    public static String getTokenHead(){
        // With no saved token, getToken returns its "" default, and the header is just "Token ".
        return "Token " + UserUtil.getToken();
    }

    public static void setUser(User us){
        user = us;
    }

    public static User getUser(){
        return user;
    }

    public static void setUserBind(List<UserBind> userBind){
        userBinds = userBind;
    }

    public static List<UserBind> getUserBinds(){
        return userBinds;
    }

    public static List<MyAuthResp.Content> getMyAuths() {
        return myAuths;
    }

    public static void setMyAuths(List<MyAuthResp.Content> myAuths) {
        UserUtil.myAuths = myAuths;
        // A null or empty list leaves the previously selected current auth unchanged.
        if(myAuths!=null && myAuths.size()>0)
            setCurMyauth(myAuths.get(0));
    }

    public static MyAuthResp.Content getCurMyauth() {
        return curMyauth;
    }

    public static void setCurMyauth(MyAuthResp.Content curMyauth) {
        UserUtil.curMyauth = curMyauth;
    }

    /**
     * 退出登录
     */
    public static void logout(){
        saveToken("");

    }
}
