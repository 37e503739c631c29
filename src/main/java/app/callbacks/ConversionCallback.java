/*
 * Callback contract with one hook for a successful conversion and one for a failed one.
 */
package app.callbacks;

public interface ConversionCallback {

    void onSuccess();

    void onFailure();
}
