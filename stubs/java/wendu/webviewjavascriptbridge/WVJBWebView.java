// Stand-in for the WebView JavaScript bridge library (wendu.webviewjavascriptbridge): a small
// working bridge over android.webkit.WebView.
//
// Protocol (JS names live here and in the resource /wvjb-bridge.js):
//  - page -> native: window.WVJBInterface.notice(json), json being a handler call
//    {"handlerName":..., "data":..., "callbackId":...} or an answer {"responseId":..., "responseData":...}.
//  - native -> page: evaluateJavascript(BRIDGE_JS + "WVJBridge._handleMessageFromNative(" + json + ");")
//    with the same two message shapes. BRIDGE_JS defines window.WVJBridge (registerHandler,
//    callHandler, _handleMessageFromNative) if the page has not; a page may include it itself.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    /** Name of the native object the page calls: window.WVJBInterface.notice(json). */
    public static final String INTERFACE_NAME = "WVJBInterface";

    /**
     * Page side of the bridge; defines window.WVJBridge once. Kept in the resource /wvjb-bridge.js
     * (stubs/data), which the platform server stand-in's pages embed too; it calls INTERFACE_NAME.
     */
    public static final String BRIDGE_JS = new Scanner(WVJBWebView.class.getResourceAsStream("/wvjb-bridge.js"), "UTF-8")
            .useDelimiter("\\A").next();

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextCallbackId;

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, INTERFACE_NAME);
    }

    public <T, R> void registerHandler(String handlerName, WVJBHandler<T, R> handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; the page's answer (responseData) goes to responseCallback. */
    public <T> void callHandler(String handlerName, Object data, WVJBResponseCallback<T> responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", JSONObject.wrap(data));
            if (responseCallback != null) {
                String callbackId = "native_" + (++nextCallbackId);
                callbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message);
    }

    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }

    /**
     * Entry point for the page (window.WVJBInterface.notice). Runs the registered handler, or the
     * callback waiting for a responseId, on the main thread (directly when already on it). data and
     * responseData arrive as org.json values (JSONObject, JSONArray, String, Number, Boolean; null
     * when absent or JSON null).
     */
    @JavascriptInterface
    public void notice(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        runOnMain(() -> {
            if (message.has("responseId")) {
                WVJBResponseCallback callback = callbacks.remove(message.optString("responseId"));
                if (callback != null) {
                    callback.onResult(value(message, "responseData"));
                }
                return;
            }
            WVJBHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                return;
            }
            final String callbackId = message.has("callbackId") ? message.optString("callbackId") : null;
            handler.handler(value(message, "data"), answer -> {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", JSONObject.wrap(answer));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                send(response);
            });
        });
    }

    private static Object value(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    private void send(JSONObject message) {
        final String script = BRIDGE_JS + "WVJBridge._handleMessageFromNative(" + message + ");";
        runOnMain(() -> evaluateJavascript(script));
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
