/*
 * Article list page: a total count plus a content block whose datalist holds one Data entry per
 * article.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 文章列表 pojo
 */

public class ArticleListResp extends BaseJsonResp{

    /**
     * Declared apart from datalist, so nothing ties it to the list size.
     */
    public int total;
    public Content content;

    public static class Content {
        public List<Data> datalist;
    }

    //文章
    public static class Data {
        public String id;
        public String name;
        public String created;
        public String url;
        public String coverimg;
        public String summary;
        public String view_nums;
        public String slug;
        public String favor_nums;
        public boolean favorited;
    }

}
