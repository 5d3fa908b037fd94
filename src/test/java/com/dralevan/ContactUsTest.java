/*
 * Checks the Contact us page: each row starts its own intent, chosen by which apps the device can
 * open, and the website row opens a page from the test server inside the app.
 */
package com.dralevan;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.dralevan.view.ContactUsListView;
import com.dralevan.view.web.InsideWebView;
import com.zenbetix.como.library.R;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactUsTest extends PetShellBase {

    @Test
    public void eachItemStartsItsIntent() {
        View list = ((ContactUsListView) open(main(), "Contact us")).getView();
        // Registers the dial intent as one the device can handle; the second test leaves it out,
        // and then the call row starts no dial.
        deviceCanOpen(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+85221234567")));

        tapRow(list, "Email us");
        // The email comes wrapped in another intent under EXTRA_INTENT, as a chooser carries it,
        // addressed to the configured mailbox.
        Intent email = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"hello@petservice.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tapRow(list, "Call us");
        assertEquals(Uri.parse("tel:+85221234567"), started(main).getData());

        tapRow(list, "WhatsApp");
        Intent whatsapp = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // The WhatsApp number loses its plus sign and is sent to that app's package.
        assertEquals("smsto:85291234567", whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        tapRow(list, "Instagram");
        // With activity checks off, Instagram and Facebook go straight to their apps' packages
        // with app-specific addresses.
        Intent instagram = started(main);
        assertEquals("http://instagram.com/_u/petservice.example", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());

        tapRow(list, "Facebook");
        Intent facebook = started(main);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/petservice.example", facebook.getDataString());
        assertEquals("com.facebook.katana", facebook.getPackage());

        tapRow(list, "Our website");
        InsideWebView web = (InsideWebView) top(main);
        WebView page = (WebView) web.getView().findViewById(R.id.webview);
        // The website row loads about.html from the server's page folder, which is the server base
        // with its script name replaced.
        assertEquals(server.base().replace("/dralevan.php", "/page/about.html"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutTheirAppsInstagramAndFacebookOpenInTheBrowser() {
        View list = ((ContactUsListView) open(main(), "Contact us")).getView();
        // From here Robolectric starts only activities that resolve, and only the two web
        // addresses are registered, so neither app counts as installed.
        shadowOf((Application) context()).checkActivities(true);
        deviceCanOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/petservice.example")));
        deviceCanOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/petservice.example")));

        tapRow(list, "Instagram");
        Intent instagram = started(main);
        assertEquals("https://instagram.com/petservice.example", instagram.getDataString());
        // The browser fallback uses the plain web address and names no package.
        assertNull(instagram.getPackage());

        tapRow(list, "Facebook");
        assertEquals("https://www.facebook.com/petservice.example", started(main).getDataString());

        // no dialer: the call item does nothing
        tapRow(list, "Call us");
        // Another intent may have been started, but not a dial.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next == null || !Intent.ACTION_DIAL.equals(next.getAction()));
    }
}
