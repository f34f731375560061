/*
 * Category list result: total plus content.datalist, each Data giving a category's id, name, slug,
 * url and flags.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 分类 pojo
 */

public class ModelCateResp extends BaseJsonResp{

    public int total;
    public Content content;


    public static class Content {
        public List<Data> datalist;
    }

    public static class Data {
        public String id;
        public String name;
        public String model;
        public String slug;
        public String url;
        /**
         * visible and has_split are strings, not booleans.
         */
        public String visible;
        public String has_split;
        public boolean favorited;
    }
}
