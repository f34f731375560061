/*
 * Names of native actions the editor page can request through the bridge, matched against
 * nativeMethod.
 */
package com.syvetix.app.ui.article_new;

public class JsData {

    public static final String SHOW_KEYBOARD = "showKeyboard";

    public static final String UPLOAD_IMAGE = "uploadImage";

    public static final String HIDE_KEYBOARD = "hideKeyboard";

    public static final String SET_HTML = "setHTML";

    public String nativeMethod;
}
