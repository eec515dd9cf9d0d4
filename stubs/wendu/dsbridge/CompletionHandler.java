/*
 * Stand-in for the DSBridge library's CompletionHandler (not served by any registry):
 * the way a native method hands its result back to the page's callback.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
