/*
 * Avatar upload result; url holds the address the server returns.
 */
package com.syvetix.app.http.response;

/**
 * 头像上传
 */

public class AvatarUploadResp extends BaseJsonResp{

    public String url;

}
