/*
 * Stand-in for the DSBridge library's CompletionHandler (not served by any registry):
 * the way a native method hands its result back to the page's callback (setProgressData: a value
 * before the last, which complete hands on).
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void setProgressData(T value);
}
