package com.dralevan.FirstStage;

/**
 * Two callbacks: one passes a listener with an id, the other takes nothing.
 */
public interface ChangeImageCallBack {
    public void changeImageCallBack(ChangeImageCallBack listener, String id);

    public void changeImageCallBackBack();
}
