/*
 * Passes an exception to whoever implements its one method.
 */
package unnamed;

interface ExceptionCallback {
    void onError(Exception exception);
}
