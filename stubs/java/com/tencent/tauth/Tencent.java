// Stand-in for Tencent's QQ SDK (com.tencent.tauth): QQ sign-in and share. A request starts QQ's
// activity for a result (an Intent with one of the ACTION_* actions and the request's values as
// extras); QQ's answer comes back to the caller's onActivityResult, which hands it to
// onActivityResultData. The answer Intent carries QQ's JSON in KEY_RESPONSE, or an error in
// KEY_ERROR_CODE / KEY_ERROR_MSG / KEY_ERROR_DETAIL.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static final String ACTION_LOGIN = "com.tencent.tauth.ACTION_LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.ACTION_SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.ACTION_SHARE_TO_QZONE";

    /** Request extras. */
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";

    /** Answer extras. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    /** The instance that sent the last login request; a completed login with a token marks it. */
    private static Tencent sLoginInstance;

    private final String appId;
    private boolean sessionValid;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        sLoginInstance = this;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QQ, params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QZONE, params, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, String action, Bundle params, int requestCode) {
        Intent intent = new Intent(action);
        intent.putExtras(params);
        intent.putExtra(EXTRA_APP_ID, appId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Turns QQ's answer into one listener call: onCancel when canceled or without data, onError
     * when the answer carries a non-zero KEY_ERROR_CODE (or unreadable JSON), otherwise onComplete
     * with the JSONObject parsed from KEY_RESPONSE (null when absent).
     *
     * @return false when requestCode is not one of this SDK's requests
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        JSONObject json = null;
        if (response != null) {
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "json error", response));
                return true;
            }
        }
        if (requestCode == REQUEST_LOGIN && json != null && json.has("access_token") && sLoginInstance != null) {
            sLoginInstance.sessionValid = true;
        }
        listener.onComplete(json);
        return true;
    }
}
