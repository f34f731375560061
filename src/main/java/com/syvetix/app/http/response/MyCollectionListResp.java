/*
 * Favourites list where datalist sits directly on the response rather than under a content block
 * as in ArticleListResp. Each entry pairs a Favorite record with an Essence article record and a
 * Tag list, and each tag in turn carries a nested TagRelated record. All of it is plain public
 * fields, so every level can be null and must be checked before reading further down.
 */
package com.syvetix.app.http.response;

import java.util.List;

/**
 * 我的收藏 pojo
 */

public class MyCollectionListResp extends BaseJsonResp{

    public int total;
    public List<DatalistEntity> datalist;


    public static class DatalistEntity {
        public FavoriteEntity Favorite;
        public EssenceEntity Essence;
        public List<TagEntity> Tag;

        /**
         * Every field here, ids and click_nums included, is a String, so parse before comparing
         * numerically.
         */
        public static class FavoriteEntity {
            public String id;
            public String name;
            public String creator_id;
            public String model;
            public String data_id;
            public String cate_id;
            public String click_nums;
            public String created;
            public String updated;
            public String deleted;
            public String status;
            public String bk1;
            public String bk2;
            public String published;
        }

        /**
         * Counts such as favor_nums, view_nums and comment_nums arrive as strings and need parsing
         * before arithmetic.
         */
        public static class EssenceEntity {
            public String id;
            public String crawl_id;
            public String cate_id;
            public String name;
            public String slug;
            public String content;
            public String coverimg;
            public String url;
            public String favor_nums;
            public String view_nums;
            public String comment_nums;
            public String point_nums;
            public String comment_status;
            public String authorname;
            public String summary;
            public String published;
            public String remoteurl;
            public String source;
            public String locale;
            public String voice_file;
            public String creator;
            public String created;
            public String updated;
        }

        /**
         * enabled, priority and strong are strings, so compare them as text or parse them first.
         */
        public static class TagEntity {
            public String id;
            public String name;
            public String cate_id;
            public String color;
            public String enabled;
            public String priority;
            public String created;
            public String strong;
            public TagRelatedEntity TagRelated;

            /**
             * name is the only Object-typed field in this record, so its runtime type must be
             * checked before use.
             */
            public static class TagRelatedEntity {
                public String id;
                public String relatedid;
                public String tag_id;
                public String relatedmodel;
                public String status;
                public String created;
                public String updated;
                public String deleted;
                public Object name;
            }
        }
    }
}
