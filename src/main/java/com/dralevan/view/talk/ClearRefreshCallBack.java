/*
 * Hook that the chat sender calls once a text message posts successfully.
 */
package com.dralevan.view.talk;

interface ClearRefreshCallBack {

    void ClearCallBack();
}
