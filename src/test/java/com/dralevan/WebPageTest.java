package com.dralevan;

import android.webkit.WebView;

import com.dralevan.view.web.WebviewView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends PetAppBase {

    @Test
    public void webEntryOpensItsUrlAndATapAgainReloads() {
        startMain();
        openNav("About us");
        WebView page = (WebView) page(WebviewView.class).getView().findViewById(R.id.webview);
        assertEquals(server.base().replace("/dralevan.php", "/page/about.html"), shadowOf(page).getLastLoadedUrl());
        openNav("About us");
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
