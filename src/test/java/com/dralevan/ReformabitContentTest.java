/*
 * Walks the app's content screens from the launcher: grouped video tabs and their player, the
 * tutor grid opening a web page, and the course purchase path for a member, a visitor and a
 * Facebook user who is not yet a member. It also covers both kinds of news detail page. Tests move
 * by visible texts and view ids, then check which fragment sits over the main screen through
 * page(), which URL a web view loaded, or which activity started. Parts a device would supply,
 * such as the payment result and a prepared video clip, are driven by hand through the shadows'
 * listeners.
 */
package com.dralevan;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.fb.FbLoginFragment;
import com.dralevan.view.fb.Register;
import com.dralevan.view.news.ReformabitNewsFeedItemVView;
import com.dralevan.view.news.ReformabitNewsFeedItemView;
import com.dralevan.view.product.PaymentActivity;
import com.dralevan.view.product.ProductItemView;
import com.dralevan.view.video.grouped.GroupVideoItemView;
import com.dralevan.view.web.InsideWebView;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-25: grouped videos, staff, products and purchase, news details. */
public class ReformabitContentTest extends ReformabitBase {

    @Test
    public void videoTabsFollowTheCategoriesAndOpenThePlayer() {
        MainActivity main = startApp();
        openMenu(main, "Videos");
        waitText(current(main), "The hundred");
        ViewPager tabs = current(main).findViewById(R.id.viewpager);
        // Two tabs, one per category. Tapping the second title moves the pager to index 1, where
        // that category's video then appears.
        assertEquals(2, tabs.getAdapter().getCount());
        tap(text(current(main), "Advanced"));
        assertEquals(1, tabs.getCurrentItem());
        waitText(current(main), "Long stretch");

        tap(text(current(main), "Footwork"));
        // A video opens in its own activity; next() waits for its start and builds it from the
        // started intent.
        GroupVideoItemView player = next(main, GroupVideoItemView.class);
        waitText(root(player), "Video rF0Begin001");
        text(root(player), "Reformer footwork for beginners.");
    }

    @Test
    public void staffGridOpensTheirPage() {
        MainActivity main = startApp();
        openMenu(main, "Our tutors");
        waitText(current(main), "Leo Chan");
        text(current(main), "Head tutor");
        // The first staff_image found is tapped, and the tutor page opens as an InsideWebView
        // fragment over the main screen.
        tap(current(main).findViewById(R.id.staff_image));
        assertTrue(page(main) instanceof InsideWebView);
        assertTrue(webPage(page(main).getView()).endsWith("/page/tutor.html"));
    }

    @Test
    public void memberBuysACourseAndTheThankYouLeadsOn() {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = openCourseOnSale();
        tap(main.findViewById(R.id.buyButton));
        PaymentActivity pay = next(main, PaymentActivity.class);
        text(root(pay), "Amy Chan");
        text(root(pay), "amy@example.com");
        tap(pay.findViewById(R.id.submitButton));
        // The web view exists only after the form is submitted, so the test waits for it before
        // reading the URL it loaded.
        waitFor("the checkout page", () -> pay.findViewById(R.id.webview) != null);
        WebView checkout = pay.findViewById(R.id.webview);
        assertTrue(shadowOf(checkout).getLastLoadedUrl().contains("/checkout?orderId=SO"));

        // the billing service's part: the payment went through
        shadowOf(checkout).getWebViewClient().onPageFinished(checkout, server.base() + "?action=doExpressCheckoutPayment");
        // onPageFinished with the doExpressCheckoutPayment URL is what leads the app to the
        // confirmation dialog; idle runs that before the tap.
        idle();
        tap(dialog().findViewById(R.id.positiveButton));
        assertTrue(pay.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so it is handed
        // to main with the result code the payment screen set.
        shadowOf(main).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        idle();
        // The result moves the main pager to index 7, whose page loads questionnaire.html.
        assertEquals(7, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(webPage(current(main)).endsWith("/page/questionnaire.html"));
    }

    @Test
    public void visitorBuyingGoesToTheLoginPage() {
        // No facebookLogin, so the token stays null from freshProcess and buying shows the login
        // fragment instead of starting PaymentActivity.
        MainActivity main = openCourseOnSale();
        tap(main.findViewById(R.id.buyButton));
        assertTrue(page(main) instanceof FbLoginFragment);
        assertTrue(page(main).getView().findViewById(R.id.login_button).isShown());
    }

    @Test
    public void facebookUserNotYetMemberCannotBuy() {
        facebookLogin("2000002", "Ben Lee");
        MainActivity main = startApp();
        openMenu(main, "Courses");
        // the register page beside it starts registering a Facebook user who is no member yet
        waitFor("the registration", () -> page(main) instanceof Register);
        // The course is opened only once Register is the page shown, so the purchase is tried
        // after that registration has started.
        openCourseOnSale(main);
        tap(main.findViewById(R.id.buyButton));
        assertTrue(page(main) instanceof ProductItemView);
        // Drains every started intent and allows only those without a component, so no app
        // activity such as PaymentActivity was started.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }

    @Test
    public void newsDetailsShowTheirPost() throws Exception {
        MainActivity main = startApp();
        tap(text(current(main), "New beginner reformer course starts in June."));
        assertTrue(page(main) instanceof ReformabitNewsFeedItemView);
        waitText(page(main).getView(), "New beginner reformer course starts in June.");
        // text() matches the whole text, so the post's time must appear exactly so, trailing
        // newlines included.
        text(page(main).getView(), "2024-05-05T07:00:00+0800\n\n\n");
        // Back closes the detail page so that the feed on the pager is reachable again.
        main.onBackPressed();
        idle();

        tap(text(current(main), "Tutor tip: breathing during the hundred."));
        assertTrue(page(main) instanceof ReformabitNewsFeedItemVView);
        View post = page(main).getView();
        waitText(post, "More");
        VideoView video = post.findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/breathing.mp4"));
        String clip = shadowOf(video).getVideoURIString(); // the media player's part: the clip is ready
        // The view's prepared callback needs a prepared player. So 60000 ms of media info is
        // registered for the clip's data source, a MediaPlayer is prepared on it, and that player
        // is given to the view's listener.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        text(post, "Tutor tip: breathing during the hundred.");
        // More opens a web page fragment over the main screen, here about.html.
        tap(text(post, "More"));
        assertTrue(webPage(page(main).getView()).endsWith("/page/about.html"));
    }

    /**
     * Logs nobody in; tests that need a member call facebookLogin first.
     */
    private MainActivity openCourseOnSale() {
        MainActivity main = startApp();
        openMenu(main, "Courses");
        return openCourseOnSale(main);
    }

    /** The course from the courses page that the main screen shows. */
    private static MainActivity openCourseOnSale(MainActivity main) {
        // Waiting for another entry's text first ensures the courses list has loaded before the
        // tap.
        waitText(current(main), "Private session");
        tap(text(current(main), "Beginner reformer (8 classes)"));
        // The buy button must be both present and shown, as the course page is ready only then.
        waitFor("the course", () -> main.findViewById(R.id.buyButton) != null && main.findViewById(R.id.buyButton).isShown());
        return main;
    }
}
