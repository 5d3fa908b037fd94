/*
 * Drives the shop's purchase flow. buy goes from the Shop drawer page through the "All" tab, a
 * product and "Buy now", then starts the PaymentActivity that Android would. money reads the
 * quantity and price line as "quantity subtotal + delivery = total", and contact fills the contact
 * form and leaves it with back. The tests cover the price rules, the required-field warnings,
 * creating the order up to its checkout page, and two failures: the server refusing an order and
 * the server being unreachable. Edits to products.json take effect on the next request.
 */
package com.dralevan;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.product.PaymentActivity;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends PetShellBase {

    /** Shop, "All" tab, product row, "Buy now". */
    static PaymentActivity buy(MainActivity main, int row) {
        // The shop is reached through the drawer entry, which returns the page the pager then
        // shows.
        View shop = open(main, "Shop").getView();
        ((TabLayout) shop.findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        // The "All" tab's list is found by its count of three products.
        row(listIn(shop, 3), row).performClick();
        idle(300);
        top(main).getView().findViewById(R.id.buyButton).performClick();
        // next() checks that the started intent targets PaymentActivity before it builds and
        // settles it.
        return next(main, PaymentActivity.class);
    }

    /** Opens the contact form, types the values into these fields and closes it with back. */
    static void contact(PaymentActivity pay, int[] ids, String... values) {
        pay.findViewById(R.id.payer_personal_field).performClick();
        idle(300);
        // ids and values are paired by index, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) ((EditText) pay.findViewById(ids[i])).setText(values[i]);
        pay.onBackPressed();
        idle(300);
    }

    /**
     * All six contact fields, for products that ask for an address and a phone.
     */
    static final int[] ALL = {R.id.card_holder_name_edit, R.id.card_holder_surname_edit, R.id.card_phone_number_edit, R.id.address_1, R.id.address_2, R.id.email_edit};

    static String money(PaymentActivity pay) {
        return ((TextView) pay.findViewById(R.id.product_quantity)).getText() + " " + ((TextView) pay.findViewById(R.id.subTotal_price)).getText()
                + " + " + ((TextView) pay.findViewById(R.id.transport_price)).getText() + " = " + ((TextView) pay.findViewById(R.id.total_amount_price)).getText();
    }

    @Test
    public void payCreatesTheOrderShowsCheckoutAndReportsItUnpaid() throws Exception {
        PaymentActivity pay = buy(main(), 0);
        // One item at 180 stays under the 300 free-delivery mark, so 30 is added to give 210.
        assertEquals("1 180 + 30 = 210", money(pay));
        pay.findViewById(R.id.add_button).performClick();
        // Two items make 360, which reaches 300, so delivery drops to 0; after a quantity change
        // the subtotal shows two decimals.
        assertEquals("free delivery from 300", "2 360.00 + 0 = 360", money(pay));
        pay.findViewById(R.id.minus_button).performClick();
        assertEquals("1 180.00 + 30 = 210", money(pay));

        pay.findViewById(R.id.terms).performClick();
        assertTrue(dialogTexts().contains("Terms and conditions|Goods are delivered within 5 working days. No refunds on opened items.|"));
        latestDialog().dismiss();

        contact(pay, ALL, "Ann", "Lee", "91234567", "1 Main St", "Kowloon", "ann@example.com");
        // The two address lines are shown joined by a newline.
        assertEquals("Payment method|Contact details|Ann Lee|91234567|1 Main St\nKowloon|ann@example.com|", texts(pay.findViewById(R.id.payer_info)));
        pay.findViewById(R.id.submitButton).performClick();
        // Submitting creates the order on the server, then loads its checkout page into
        // content_frame3.
        waitFor("the checkout page", () -> pay.getFragmentManager().findFragmentById(R.id.content_frame3) != null);
        WebView web = pay.getFragmentManager().findFragmentById(R.id.content_frame3).getView().findViewById(R.id.webview);
        String checkout = shadowOf(web).getLastLoadedUrl();
        assertTrue(checkout, checkout.matches(".*/checkout\\?orderId=SO\\d+"));
        // the browser's part: load the checkout page and follow where it sends the payer
        HttpURLConnection page = (HttpURLConnection) new URL(checkout).openConnection();
        // Reading the stream follows any redirect, so getURL() then gives the page the payer ends
        // up on.
        page.getInputStream().close();
        // The WebView client decides the outcome from the finished page's URL; here it reports the
        // payment as canceled.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
        assertTrue(dialogTexts().contains("Payment Canceled"));
        // The checkout frame is gone once the payment is reported.
        assertNull(pay.findViewById(R.id.content_frame3));
    }

    @Test
    public void anEmptyRequiredFieldOrMissingCardWarnsAndSendsNoOrder() {
        PaymentActivity pay = buy(main(), 0);
        contact(pay, ALL, "Ann", "Lee", "", "1 Main St", "Kowloon", "ann@example.com");
        // An empty phone keeps the contact preview hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.pesonal_preview).getVisibility());
        pay.findViewById(R.id.submitButton).performClick();
        assertTrue(dialogTexts().contains("Please enter your contact details"));
        idle(300);
        assertNull(pay.getFragmentManager().findFragmentById(R.id.content_frame3));

        // Product row 1 asks for a card, so its card field shows.
        pay = buy(main, 1);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.payer_credit_card_field).getVisibility());
        contact(pay, ALL, "Ann", "Lee", "91234567", "1 Main St", "Kowloon", "ann@example.com");
        pay.findViewById(R.id.submitButton).performClick();
        assertTrue(dialogTexts().contains("Please enter your card details"));
        idle(300);
        assertNull(pay.getFragmentManager().findFragmentById(R.id.content_frame3));
    }

    @Test
    public void deliveryFeeFollowsOneRuleAtEveryQuantity() throws Exception {
        // products.json is edited before the shop loads, so the new thresholds apply from the
        // first screen.
        edit("products.json", "\"deliveryFreeAbove\": 300", "\"deliveryFreeAbove\": 150");
        edit("products.json", "\"deliveryFreeAbove\": 100", "\"deliveryFreeAbove\": 0");
        PaymentActivity pay = buy(main(), 0);
        // 180 reaches the lowered 150 mark, so a single item already ships free.
        assertEquals("threshold reached at one", "1 180 + 0 = 180", money(pay));
        pay = buy(main, 1);
        assertEquals("1 45 + 20 = 65", money(pay));
        for (int i = 0; i < 3; i++) pay.findViewById(R.id.add_button).performClick();
        // Four items at 45 make 180 and still pay the 20 fee, since a threshold of 0 sets no free
        // delivery.
        assertEquals("no threshold set", "4 180.00 + 20 = 200", money(pay));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsErrorAndNoCheckout() throws Exception {
        PaymentActivity pay = buy(main(), 2);
        // Product row 2 is bought with only name, surname and e-mail.
        contact(pay, new int[]{R.id.card_holder_name_edit, R.id.card_holder_surname_edit, R.id.email_edit}, "Ann", "Lee", "ann@example.com");
        // Renaming the product's id after the payment screen opened makes the server unable to
        // find the product the order names.
        edit("products.json", "\"productId\": \"P102\"", "\"productId\": \"P102-gone\"");
        pay.findViewById(R.id.submitButton).performClick();
        waitFor("the server's error", () -> "Product P102 not found".equals(ShadowToast.getTextOfLatestToast()));
        idle(300);
        assertNull(pay.getFragmentManager().findFragmentById(R.id.content_frame3));
    }

    @Test
    public void anOrderThatCannotReachTheServerSaysSo() {
        PaymentActivity pay = buy(main(), 2);
        contact(pay, new int[]{R.id.card_holder_name_edit, R.id.card_holder_surname_edit, R.id.email_edit}, "Ann", "Lee", "ann@example.com");
        // Stopping the server makes the order request fail before any reply.
        server.stop();
        pay.findViewById(R.id.submitButton).performClick();
        waitFor("the failure shown", () -> dialogTexts().contains("Something went wrong! Please try again."));
    }
}
