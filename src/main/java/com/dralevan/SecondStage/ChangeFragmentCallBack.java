/*
 * Callback that swaps the shown fragment, optionally as a new page.
 */
package com.dralevan.SecondStage;

import android.app.Fragment;

public interface ChangeFragmentCallBack {
    void changeFragment(boolean isNewPage, Fragment f, int index);
}
