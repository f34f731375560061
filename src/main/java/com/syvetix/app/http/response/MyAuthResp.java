/*
 * Account list result: session_id and a content list, which MainActivity passes to UserUtil after
 * a successful fetch.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * Auth pojo
 */

public class MyAuthResp extends BaseJsonResp{

    public String session_id;
    public List<Content> content;


    public static class Content {
        public String id;
        public String name;
        public String coverimg;
        public String oauth_appid;
    }
}
