/*
 * Callback receiving a result string when a pole succeeds or fails.
 */
package com.solrerio.siaranku.com.interfaces;

public interface HttpPoleHandler {
    void onPoleSuccess(String result);

    void onPoleFailed(String result);
}
