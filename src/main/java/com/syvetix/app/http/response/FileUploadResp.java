/*
 * Upload result: session_id plus a data block with the stored file's id and url.
 */
package com.syvetix.app.http.response;

/**
 * File upload pojo
 */

public class FileUploadResp extends BaseJsonResp{

    public String session_id;
    public DataEntity data;

    public static class DataEntity {
        public String id;
        public String url;
    }
}
