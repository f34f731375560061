/*
 * Paged list of article entries: total plus content.datalist of Data items.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 微信文章/我的收藏pojo
 */

public class MineWxMsgResp extends BaseJsonResp{

    public int total;
    public Content content;


    public static class Content {
        public List<Data> datalist;
    }

    public static class Data {
        public String id;
        public String cate_id;
        public String wx_id;
        public String name;
        public String summary;
        public String created;
        public String url;
        public String coverimg;
        public String msg_type;
        public String priority;
        public String view_nums;
        public String creator;
        public String author;
        /**
         * favorited is a real boolean, while counts such as view_nums stay strings and need
         * parsing.
         */
        public boolean favorited;
    }
}
