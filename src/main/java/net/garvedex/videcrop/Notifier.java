/*
 * Callback with a single method for reporting success.
 */
package net.garvedex.videcrop;

public interface Notifier {
    void success();
}
