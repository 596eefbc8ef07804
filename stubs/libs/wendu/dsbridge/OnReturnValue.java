/*
 * Stand-in for DSBridge, which no registry here serves: receives what a JavaScript handler
 * returned.
 */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
