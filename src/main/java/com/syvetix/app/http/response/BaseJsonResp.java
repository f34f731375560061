/*
 * Status ret and message msg shared by every response class that extends this.
 */
package com.syvetix.app.http.response;

/**
 * retrofit Response base
 */
public class BaseJsonResp {
    public int ret;
    public String msg;

    public BaseJsonResp() {
    }
}
