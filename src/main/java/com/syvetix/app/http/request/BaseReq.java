/*
 * Base request shape carrying an inajax flag that starts at 1.
 */
package com.syvetix.app.http.request;

public class BaseReq {
    public int inajax = 1;
}
