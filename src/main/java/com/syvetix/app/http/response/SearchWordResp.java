/*
 * Search keyword list: total plus content.datalist, each Data holding a word, its url and a
 * search_nums count kept as a string.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * ArticleSearch关键词pojo
 */

public class SearchWordResp extends BaseJsonResp{

    public int total;
    public Content content;


    public static class Content {
        public List<Data> datalist;
    }

    public static class Data {

            public String id;
            public String word;
            public String model;
            public String url;
            public String created;
            public String search_nums;
            public boolean favorited;

    }
}
