package com.dralevan.FirstStage;

/**
 * Two callbacks: one passes a listener with an image URL, the other takes nothing.
 */
public interface ChangeImageCallBack {
    public void changeImageCallBack(ChangeImageCallBack listener, String imageUrl);

    public void changeImageCallBackBack();
}
