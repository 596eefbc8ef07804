/*
 * Stand-in for DSBridge's DWebView (see OnReturnValue): a plain android.webkit.WebView with the
 * bridge calls that the app makes. Java objects are exposed to the page under their namespace
 * ("_dsbridge" without one); callHandler runs the page's handler of that name and hands its
 * result back.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class DWebView extends WebView {
    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "_dsbridge" : namespace);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, new Object[0], handler);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        String script = "window." + method + "(..." + new JSONArray(java.util.Arrays.asList(args)) + ")";
        evaluateJavascript(script, value -> {
            Object result = null;
            try {
                result = value == null ? null : new JSONTokener(value).nextValue();
            } catch (JSONException e) {
                result = value;
            }
            if (result == org.json.JSONObject.NULL) result = null;
            handler.onValue((T) result);
        });
    }
}
