/*
 * Opens About us and checks its WebView loaded the page served next to the backend script; opening
 * the same entry again must reload it exactly once.
 */
package com.dralevan;

import android.webkit.WebView;

import com.dralevan.view.web.WebviewView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends PetShellBase {

    @Test
    public void webEntryOpensItsUrlAndATapAgainReloads() {
        WebView page = (WebView) ((WebviewView) open(main(), "About us")).getView().findViewById(R.id.webview);
        assertEquals(server.base().replace("/dralevan.php", "/page/about.html"), shadowOf(page).getLastLoadedUrl());
        open(main, "About us");
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
