// Stand-in for Tencent's QQ SDK (com.tencent.tauth): the listener that receives QQ's answer
// to a login or share request, delivered through Tencent.onActivityResultData.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
