/*
 * Holds one article's detail: the inherited ret and msg plus a data block that wraps a WxMsg
 * record and a Tag list. It has no logic, so callers read the public fields directly and must
 * check each level for null before going deeper.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 文章详情 pojo
 */

public class ArticleDetailResp extends BaseJsonResp{

    /**
     * Stays null unless the response fills it, so check it before reading WxMsg or Tag.
     */
    public DataEntity data;


    public static class DataEntity {
        public WxMsgEntity WxMsg;
        /**
         * Elements are typed as Object, so their runtime type must be checked before use.
         */
        public List<Object> Tag;

        public static class WxMsgEntity {
            public String id;
            public String wx_id;
            public String cate_id;
            public String content;
            public String bk1;
            public String bk2;
            public String summary;
            public String coverimg;
            public String created;
            public String updated;
            public String creator;
            public String seokeywords;
            public String seodescription;
            public String deleted;
            /**
             * msg_type, date, url and the other Object fields can hold any kind of value.
             */
            public Object msg_type;
            public String published;
            public String view_nums;
            public String status;
            public String priority;
            public Object content_source_url;
            public String name;
            public Object date;
            public Object thumb_media_id;
            public Object url;
            public String author;
            public Object word_event;
            public String show_cover_pic;
        }
    }
}
