/*
 * Holds one article in a static field for screens to share; each setArticle replaces it, and it is
 * null until first set.
 */
package com.syvetix.app.util;

import com.syvetix.app.http.response.ArticleDetailResp;

/**
 * 保存正在编辑的文章，供 CreateActivity 与 SaveActivity 共用
 */
public class AppInfoUtil {

    private static ArticleDetailResp.DataEntity.WxMsgEntity sArticle;

    public static ArticleDetailResp.DataEntity.WxMsgEntity getArticle() {
        return sArticle;
    }

    public static void setArticle(ArticleDetailResp.DataEntity.WxMsgEntity article) {
        sArticle = article;
    }
}
