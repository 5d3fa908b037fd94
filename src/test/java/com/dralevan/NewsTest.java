/*
 * Drives the news feed on the main screen the way a user would. Each test launches the app with
 * main(), waits for the four-post feed, taps a post and checks the detail fragment opened on top
 * of the pages. The plain post covers sharing and its "more" web page. The video post fires the
 * VideoView's prepared listener by hand and makes a round trip through FullScreen. The coupon post
 * redeems and then takes a typed code, with the sample data edited between requests so the server
 * fails and then recovers. post needs main() to have set the main field first.
 */
package com.dralevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.news.NewsFeedItemQView;
import com.dralevan.view.news.NewsFeedItemVView;
import com.dralevan.view.news.NewsFeedItemView;
import com.dralevan.view.video.FullScreen;
import com.dralevan.view.web.InsideWebView;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import info.hoang8f.widget.FButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends PetShellBase {

    /** Launcher to the news feed, then a tap on post i. */
    static View post(MainActivity main, int i) {
        // listIn picks out the feed by its item count, so it waits until a shown RecyclerView
        // holding exactly four posts is under the current page.
        RecyclerView feed = listIn(page(main).getView(), 4);
        // The tap goes to the row's PercentRelativeLayout child rather than the row view, since
        // that child is the view clicked here to open the post.
        row(feed, i).findViewById(R.id.PercentRelativeLayout).performClick();
        // The half second lets the detail fragment's transaction run before top() reads the
        // fragment container.
        idle(500);
        return top(main).getView();
    }

    @Test
    public void plainPostOpensItsDetailWithShareAndMore() {
        main();
        RecyclerView feed = listIn(page(main).getView(), 4);
        // Row 0 shows the whole message, while the share text below is cut short.
        assertEquals("Our Kowloon shop is now open every day! Come and say hello.", ((TextView) row(feed, 0).findViewById(R.id.item_textView)).getText().toString());
        View detail = post(main, 0);
        assertTrue(top(main) instanceof NewsFeedItemView);
        assertEquals("News", title(detail));
        assertTrue(texts(detail).contains("Our Kowloon shop is now open every day!"));
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.talk, 0);
        // started() skips permission-request intents and returns the share chooser intent the menu
        // action started.
        Intent share = started(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The message's first 39 characters plus the following space make 40, and "..." is
        // appended after them.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Our Kowloon shop is now open every day! ..."));
        // The shared link is the server's base URL with its php path swapped for /page/about.html,
        // the same page the "more" button opens below.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.base().replace("/dralevan.php", "/page/about.html")));
        detail.findViewById(R.id.moreButton).performClick();
        idle(300);
        InsideWebView more = (InsideWebView) top(main);
        assertEquals(server.base().replace("/dralevan.php", "/page/about.html"), shadowOf((WebView) more.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void videoPostPlaysAndGoesFullScreenAndBack() throws IOException {
        main();
        row(listIn(page(main).getView(), 4), 1).findViewById(R.id.PercentRelativeLayout).performClick();
        assertTrue(top(main) instanceof NewsFeedItemVView);
        main.onBackPressed(); // left before the picture came
        // Lets the abandoned first opening finish its background work and keeps the next tap over
        // a second after the last one.
        idle(1100);
        View detail = post(main, 1);
        assertTrue(top(main) instanceof NewsFeedItemVView);
        VideoView video = detail.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith("/media/brushing.mp4"));
        // The dialog shown last is the loader that waits for the video to prepare.
        Dialog loading = latestDialog();
        // the media player's part: the stream is ready, and 5 s are watched
        player.getOnPreparedListener().onPrepared(ready(player.getVideoURIString()));
        // Preparing the stream is what closes the loader.
        assertFalse(loading.isShowing());
        video.seekTo(5000);
        detail.findViewById(R.id.fullscreen).performClick();
        // The full-screen player is started for a result, so its result is handed back by hand
        // below.
        Intent full = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FullScreen.class.getName(), full.getComponent().getClassName());
        FullScreen screen = Robolectric.buildActivity(FullScreen.class, full).setup().get();
        VideoView big = screen.findViewById(R.id.VideoViewfull);
        shadowOf(big).getOnPreparedListener().onPrepared(ready(shadowOf(big).getVideoURIString()));
        // The 5000 ms position travels in the intent, so the big player resumes where the small
        // one stopped.
        assertEquals("full screen goes on from 5 s", 5000, big.getCurrentPosition());
        screen.onBackPressed();
        screen.finish(); // Android's back then finishes it this way; Robolectric's only marks it finished

        // Robolectric does not deliver activity results on its own; receiveResult passes the
        // finished screen's code and intent to main against the original request intent.
        shadowOf(main).receiveResult(full, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(100);
        // When the result comes back, the small player starts again at the same 5000 ms.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(5000, video.getCurrentPosition());
    }

    @Test
    public void couponRedeemsThenTakesTheTypedCode() throws IOException {
        main();
        View offer = post(main, 2);
        assertTrue(top(main) instanceof NewsFeedItemQView);
        // texts() joins every shown TextView with '|', so this prefix checks the counts 5 left and
        // 15 taken and the button label in order.
        assertEquals("News|Left|5|Taken|15|Get this offer|", texts(offer).substring(0, "News|Left|5|Taken|15|Get this offer|".length()));
        offer.findViewById(R.id.get_redeem_use_Fbutton).performClick();
        // Redeeming moves one offer from Left to Taken (5 to 4, 15 to 16) and turns the button
        // into "Redeem now".
        waitFor("the redeemed offer", () -> texts(offer).startsWith("News|Left|4|Taken|16|Redeem now|"));
        assertEquals("Coupon Redeemed", ShadowToast.getTextOfLatestToast());

        // Keeps this tap over a second after the last one, so it is not dropped.
        idle(1100);
        offer.findViewById(R.id.get_redeem_use_Fbutton).performClick();
        waitFor("the code dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.dialogEnterEditText) != null);
        Dialog code = latestDialog();
        // A wrong code is refused with a toast while the code dialog stays open for another try.
        useCode(code, "WRONG");
        waitFor("the refusal", () -> "Use Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(code.isShowing());
        // edit() replaces every "{" in the file, so the server can no longer read the coupons.
        edit("coupons.json", "{", "["); // the server fails
        useCode(code, "paws10");
        // The failed request ends with the loader, the latest dialog, closing.
        waitFor("the loader gone", () -> !latestDialog().isShowing());
        edit("coupons.json", "[", "{");
        useCode(code, "paws10");
        waitFor("the used offer", () -> texts(offer).contains("|Used|"));
        // A successful use closes the code dialog.
        assertFalse(code.isShowing());

        main.onBackPressed();
        View expired = post(main, 3);
        assertTrue(texts(expired).contains("|Offer ended|"));
        // An ended offer's button takes the theme's secondary button colour.
        assertEquals(App.APPTHEME.getColor("Button_Sec"), ((FButton) expired.findViewById(R.id.get_redeem_use_Fbutton)).getButtonColor());
        expired.findViewById(R.id.get_redeem_use_Fbutton).performClick();
        // The tap on an ended offer still reaches the server, which refuses it.
        waitFor("the server's refusal", () -> "Coupon Expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoPostWhosePictureFailsShowsItsText() throws IOException {
        // Pointing the post at a missing image makes its picture load fail.
        edit("news.json", "/img/video.png", "/img/none.png");
        // Shortening the message gives 37 characters, under the 40 at which sharing cuts it.
        edit("news.json", " in three steps.", ".");
        main();
        View detail = post(main, 1);
        waitFor("the text", () -> texts(detail).contains("Watch: how to brush your dog's teeth."));
        // a message of under 40 characters is shared whole, with no "..."
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.talk, 0);
        assertTrue(started(main).getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch: how to brush your dog's teeth.\n<< "));
    }

    /** A media player that has loaded the stream and is ready to play it. */
    static MediaPlayer ready(String url) throws IOException {
        // Registers a 60000 ms stream with no preparation delay for this URL, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        // prepare() is synchronous, so the returned player is already prepared.
        mp.prepare();
        return mp;
    }

    static void useCode(Dialog code, String text) {
        // Spaces this tap over a second from the previous one.
        idle(1100);
        ((EditText) code.findViewById(R.id.dialogEnterEditText)).setText(text);
        code.findViewById(R.id.dialogRedeemButton).performClick();
        // Each use asks for confirmation first; only the positive button sends the code.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use this offer now?", shadowOf(sure).getTitle().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }
}
