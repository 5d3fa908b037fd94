package com.dralevan.view.web;

import android.os.Bundle;

import com.zenbetix.como.library.App;

/**
 * A page of the main pager that shows the web address of its navigation action in an
 * InsideWebView.
 */
public class WebviewView extends InsideWebView {

    /**
     * action is the navigation entry's action key; its value in App.APPACTION is the address.
     */
    public void setInfo(String action, int adminMode) {
        Bundle args = new Bundle();
        args.putString("link", App.APPACTION.getvalue(action));
        args.putInt("header_font", App.APPTHEME.getColor("Header_Font"));
        args.putInt("header", App.APPTHEME.getColor("Header"));
        args.putInt("adminMode", adminMode);
        setArguments(args);
    }

    public void onRefreshOrig() {
        onRefresh();
    }
}
