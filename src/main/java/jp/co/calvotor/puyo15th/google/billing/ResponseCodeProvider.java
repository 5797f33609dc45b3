/*
 * Declares a single accessor that exposes an integer response code.
 */
package jp.co.calvotor.puyo15th.google.billing;

public interface ResponseCodeProvider {
    int getResponseCode();
}
