/*
 * Declares one no-argument callback, FCMRefresh, for implementers to run.
 */
package com.dralevan.utility;

public interface TalkCallback {
    void FCMRefresh();
}
