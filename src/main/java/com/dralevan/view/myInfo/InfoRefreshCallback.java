package com.dralevan.view.myInfo;

/**
 * The owner of MyAccountInfo implements this. It is called after a successful save.
 */
interface InfoRefreshCallback {

  /**
   * To refresh overall info from MyInfo
   */
  public void InfoRefreshCallback();
}
