/*
 * Checks the member's own areas: the order list and its detail page, and the course page with its
 * videos and per-video chat. It also checks how these hold up when the chat data cannot be read,
 * the member owns no course, the Facebook token is gone, or the user is a visitor. Chat messages
 * are seeded and read back through the server's addChat and getChat actions. Each video id goes
 * through Util.encrypt keyed by "FB" plus the login id, the same way when writing and when
 * checking. PostingWebView records the order page's POST so answer can replay it against the
 * server. openCourse and openVideo are the path most tests take into a course and its Footwork
 * video.
 */
package com.dralevan;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.Util;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.dralevan.view.video.myVideo.MyVideoItemView;
import com.dralevan.view.web.InsideWebView;
import com.facebook.AccessToken;
import com.zenbetix.como.library.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-21: member orders, my courses with the video page and its chat. */
public class ReformabitCoursesTest extends ReformabitBase {
    /**
     * The id whose page the Footwork entry opens; its chat is seeded and checked by this id.
     */
    private static final String FOOTWORK = "rF0Begin001";

    /**
     * The config swaps in PostingWebView for this test only, so the order page's post is recorded
     * instead of sent.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void memberOrdersOpenTheirDetail() throws Exception {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = startApp();
        openMenu(main, "My info");
        waitFor("my info", () -> main.findViewById(R.id.purchase_record) != null);
        // Each step waits for its view because the data arrives from the server after the tap.
        tap(main.findViewById(R.id.purchase_record));
        waitFor("the orders", () -> main.findViewById(R.id.card_view) != null);
        text(main.findViewById(R.id.card_view), "R300");
        text(main.findViewById(R.id.card_view), "2024-06-30");

        tap(main.findViewById(R.id.card_view));
        waitFor("the order", () -> main.findViewById(R.id.order_name) != null);
        assertEquals("Beginner reformer (8 classes)", ((TextView) main.findViewById(R.id.order_name)).getText().toString());
        // Tapping the detail row opens a dialog with the product's description.
        tap(main.findViewById(R.id.detail_layout));
        assertEquals("Eight reformer classes for beginners.",
                ((TextView) dialog().findViewById(R.id.dialog_body)).getText().toString());

        // Shadow.extract yields the order web view's PostingWebView, holding the URL and body of
        // its last post.
        PostingWebView web = Shadow.extract(main.findViewById(R.id.webview));
        assertEquals(server.orderDetailsPage(), web.url);
        // The posted body is the failure message, so a mismatch shows what was sent.
        assertTrue(web.data, web.data.contains("orderProductId=R300") && web.data.contains("loginId=" + MEMBER));
        assertTrue(answer(web).contains("Beginner reformer (8 classes)"));

        // the same page from a link, opened as the staff and news pages open theirs
        ((ChangeFragmentCallBack) main).changeFragment(true, InsideWebView.newInstance(web.url + "?orderProductId=R300", 0, 0), 0);
        // An InsideWebView opened with the id in its URL must post just as the order page does,
        // checked through the new page's own web view.
        idle();
        assertTrue(answer(Shadow.extract(page(main).getView().findViewById(R.id.webview))).contains("Beginner reformer (8 classes)"));
    }

    /** The page that the server answers to the web view's post. */
    private static String answer(PostingWebView web) throws Exception {
        // Replays the captured post: setDoOutput makes it a POST, the body is the captured form
        // data in UTF-8, and the reply body comes back as text.
        HttpURLConnection post = (HttpURLConnection) new URL(web.url).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(web.data.getBytes("UTF-8"));
        return new String(post.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The web view as a device's: it posts where it is asked to. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both stay null until postUrl runs; data decodes the bytes with the platform's default
         * charset.
         */
        String url, data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.data = new String(postData);
        }
    }

    @Test
    public void courseVideoPageAndItsChatWithTextAndVoice() throws Exception {
        facebookLogin(MEMBER, "Amy Chan");
        // Seeded before the app starts and on another video, so it is among the saved chats
        // counted later but not in this video's list.
        say("On the hundred", "rF0Begin002"); // from the member's other device, on another video
        MainActivity main = openCourse();
        // The expiry label on the course page must begin with the fixed prefix shown.
        assertTrue(((TextView) page(main).getView().findViewById(R.id.item_expire_left)).getText().toString().startsWith("剩餘"));
        MyVideoItemView video = openVideo(main).get();
        waitText(root(video), "Video " + FOOTWORK);
        text(root(video), "Footwork (member video)");
        text(root(video), "到期日: 2099-12-31 23:59:59");
        RecyclerView chat = video.findViewById(R.id.RecycleList);
        waitText(chat, "Keep your heels together on the footbar."); // the tutor's reply
        assertEquals(6, chat.getAdapter().getItemViewType(0));

        ((EditText) video.findViewById(R.id.EditText)).setText("Is my knee right?");
        tap(video.findViewById(R.id.submitButton));
        waitText(chat, "Is my knee right?");

        // Granted on the application shadow before record is tapped, so the permission check finds
        // it already held.
        shadowOf(video.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(video.findViewById(R.id.recordImage));
        // Arbitrary bytes written as the recorded file; the same array is compared with the
        // uploaded file's content later.
        byte[] voice = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 1, 2, 3};
        Files.write(new File(video.getExternalCacheDir(), "audio.mp3").toPath(), voice); // the microphone's part
        // Three seconds pass on the main looper between starting the recording and sending it.
        pass(3);
        tap(video.findViewById(R.id.submitButton));
        // Three rows: the reply, the text just sent and the voice message, whose view types are
        // checked by index.
        waitFor("the voice message", () -> chat.getAdapter().getItemCount() == 3);
        assertEquals(3, chat.getAdapter().getItemViewType(1));
        assertEquals(2, chat.getAdapter().getItemViewType(2));

        JSONArray saved = api("action=getChat&appId=com.zenbetix.sports.reformabit&loginType=FB&loginId=" + MEMBER
                + "&accessToken=t").getJSONArray("data");
        // The two messages sent here are the last of four saved, so indexes 2 and 3 carry the
        // encrypted Footwork id, and the last is the voice one.
        assertEquals(4, saved.length());
        for (int i = 2; i < 4; i++) assertEquals(Util.encrypt(FOOTWORK, "FB" + MEMBER), saved.getJSONObject(i).getString("videoId"));
        assertEquals("[Audio]", saved.getJSONObject(3).getString("message"));
        // The returned fileUrl must serve back exactly the bytes written as the recording.
        try (InputStream in = new URL(saved.getJSONObject(3).getString("fileUrl")).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }

        AccessToken.setCurrentAccessToken(null); // the login has ended meanwhile
        ((EditText) video.findViewById(R.id.EditText)).setText("Still there?");
        pass(2);
        tap(video.findViewById(R.id.submitButton));
        // A dialog must exist by now, since dialog() would be null otherwise, and sending with no
        // token must not leave it showing.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void pushRefreshesTheCourseChat() throws Exception {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = openCourse();
        ActivityController<MyVideoItemView> video = openVideo(main);
        pass(5); // watches a while, then goes back
        video.get().onBackPressed();
        // After back, the controller takes the activity through pause, stop and destroy, so the
        // next openVideo builds a new instance that fetches the chat again.
        video.pause().stop().destroy();

        say("Sent from my tablet", FOOTWORK);
        // The receive intent is the push; idle runs what it posts before the video is reopened.
        new NotificationReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        idle();
        waitText(openVideo(main).get().findViewById(R.id.RecycleList), "Sent from my tablet");
    }

    @Test
    public void aFailedChatFetchLeavesTheCourseChatEmpty() throws Exception {
        // Writes an unparsable chats file into the server's data directory before anything fetches
        // it.
        Files.write(new File(data, "chats.json").toPath(), "{".getBytes("UTF-8")); // the server cannot read its chats
        facebookLogin(MEMBER, "Amy Chan");
        MyVideoItemView video = openVideo(openCourse()).get();
        waitText(root(video), "Video " + FOOTWORK);
        // Once the page has loaded, the chat list must be empty rather than keep any row.
        assertEquals(0, ((RecyclerView) video.findViewById(R.id.RecycleList)).getAdapter().getItemCount());
    }

    @Test
    public void memberWithoutCoursesSeesTheCoursesOnSale() throws Exception {
        // Gives the member an empty course list in the server's members file before the app
        // starts.
        editJson(new File(data, "members.json"), members ->
                members.getJSONObject("com.zenbetix.sports.reformabit").getJSONObject("courses").put(MEMBER, new JSONArray()));
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = startApp();
        openMenu(main, "My courses");
        waitText(current(main), "Private session");
        // The purchase-date text is absent, so no owned course is listed, while a course on sale
        // is.
        assertNull(find(current(main), "購買日期 2024-04-01"));
    }

    @Test
    public void aMemberWhoseFacebookTokenIsGoneOpensCoursesAndOrders() {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = startApp();
        // Only the token is cleared; the test passes if both pages and the order list open without
        // an exception.
        AccessToken.setCurrentAccessToken(null); // the token has expired; the member flag stays
        openMenu(main, "My courses");
        openMenu(main, "My info");
        waitFor("my info", () -> main.findViewById(R.id.purchase_record) != null);
        tap(main.findViewById(R.id.purchase_record));
        idle();
    }

    @Test
    public void visitorPullingMyCoursesSeesTheSpinnerStop() {
        MainActivity main = startApp();
        openMenu(main, "My courses");
        ViewPager pager = main.findViewById(R.id.pager);
        SwipeRefreshLayout pull = current(main).findViewById(R.id.mPullRefreshView);
        pull.setRefreshing(true); // the user pulls down
        ((SwipeRefreshLayout.OnRefreshListener) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).onRefresh();
        // onRefresh ran synchronously above, so for a visitor the spinner is already off when
        // checked, with no idle in between.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void theTappedVideoOpensAfterTheWeekAboveFoldsAndUnfolds() {
        facebookLogin(MEMBER, "Amy Chan");
        MainActivity main = openCourse();
        // The first tap folds Week 1 and the second unfolds it, shifting the rows below before the
        // scroll to position 4 brings Long stretch into view.
        tap(text(page(main).getView(), "Week 1"));
        tap(text(page(main).getView(), "Week 1")); // "Long stretch" moves down, its row is not bound again
        ((RecyclerView) page(main).getView().findViewById(R.id.recycler_view)).scrollToPosition(4);
        idle();
        tap(text(page(main).getView(), "Long stretch"));
        // The started intent must carry the id of the tapped row, so the click uses the row's
        // current data rather than what was bound before the fold.
        assertEquals("rF0Advan001", shadowOf(main).getNextStartedActivity().getStringExtra("VideoId"));
    }

    private MainActivity openCourse() {
        MainActivity main = startApp();
        openMenu(main, "My courses");
        // The course title shows once the list has loaded; the course page is ready when Week 1
        // appears.
        waitText(current(main), "Beginner reformer (8 classes)");
        tap(text(current(main), "Beginner reformer (8 classes)"));
        waitText(page(main).getView(), "Week 1");
        return main;
    }

    private static ActivityController<MyVideoItemView> openVideo(MainActivity main) {
        tap(text(page(main).getView(), "Footwork"));
        ActivityController<MyVideoItemView> video = nextController(main, MyVideoItemView.class);
        // rightButton is tapped on the new activity before returning; callers get the controller
        // so they can drive its lifecycle.
        tap(video.get().findViewById(R.id.rightButton));
        return video;
    }

    private void say(String message, String videoId) throws Exception {
        // The message and encrypted id are URL-encoded because api() passes the query unchanged;
        // the accessToken here is a fixed short string.
        api("action=addChat&appId=com.zenbetix.sports.reformabit&loginType=FB&loginId=" + MEMBER + "&accessToken=t"
                + "&MessageEditText=" + URLEncoder.encode(message, "UTF-8")
                + "&videoId=" + URLEncoder.encode(Util.encrypt(videoId, "FB" + MEMBER), "UTF-8"));
    }
}
