/*
 * Profile edit result: updated user data, a session_id and an actions block with an OK string.
 */
package com.syvetix.app.http.response;

/**
 * 修改用户信息
 */

public class EditUserInfoResp extends BaseJsonResp{

    public DataEntity data;
    public String session_id;
    public ActionsEntity actions;


    public static class DataEntity {
        public String id;
        public String username;
        public String avatar;
        public String mobile;
        /**
         * email and sex are Object-typed, so check their runtime type first.
         */
        public Object email;
        public Object sex;
        public String description;
    }

    public static class ActionsEntity {
        public String OK;
    }

}
