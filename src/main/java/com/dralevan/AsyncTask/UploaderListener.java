/*
 * Receives an upload task's success flag after the task finishes.
 */
package com.dralevan.AsyncTask;

public interface UploaderListener {
    public void uploadFeedback(Boolean isSuccess);
}
