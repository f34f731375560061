/*
 * Article list result: total plus medialist, where each media entry holds its own content list of
 * articles.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 微信公号文章 pojo
 */

public class WxmsgsWechatResp extends BaseJsonResp{

    public int total;
    public List<MediaList> medialist;


    public static class MediaList {
        public String created;
        public String media_id;
        public String update_time;
        public List<Content> content;
    }

    public static class Content {
        public String title;
        public String thumb_media_id;
        /**
         * show_cover_pic and the comment flags are ints here, while ArticleDetailResp keeps
         * show_cover_pic as a String.
         */
        public int show_cover_pic;
        public String author;
        public String digest;
        public String content;
        public String url;
        public String content_source_url;
        public String thumb_url;
        public int need_open_comment;
        public int only_fans_can_comment;
    }
}
