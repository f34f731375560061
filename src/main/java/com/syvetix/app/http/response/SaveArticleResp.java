/*
 * Save result whose id is an int, unlike the string ids used elsewhere.
 */
package com.syvetix.app.http.response;

/**
 * 保存为草稿箱
 */

public class SaveArticleResp extends BaseJsonResp{

    public int id;

}
