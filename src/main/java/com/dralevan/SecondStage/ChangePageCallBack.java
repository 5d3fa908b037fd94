/*
 * Callback that switches the displayed page by its index.
 */
package com.dralevan.SecondStage;

public interface ChangePageCallBack {
    void changeFragment(int index);
}
