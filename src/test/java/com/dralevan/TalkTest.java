/*
 * Tests the Talk to us chat: the history page and its RecyclerView of text, image and voice rows,
 * sending text, camera photos, reloads after a push, failures, and the toolbar talk dialog held in
 * App.talkDialogFragment. It also covers the info dialog with RECEIPT that the talk icon shows in
 * both layouts. The served chats.json yields five rows, which openTalk waits for. Tests read rows
 * through list, rows and row and send through send. Edits to CONFIG or chats.json before main()
 * change what the app loads.
 */
package com.dralevan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.dralevan.SecondStage.DrawerFragment;
import com.dralevan.view.talk.TalkView;
import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TalkTest extends PetShellBase {
    /**
     * RECEIPT is both the first history row and the message of the talk icon's info dialog.
     */
    static final String RECEIPT = "Send us a photo of your receipt and we will reply within one working day.";

    private View openTalk() {
        View talk = ((TalkView) open(main(), "Talk to us")).getView();
        // rows gives -1 until the adapter is set, so the wait covers both the adapter and the five
        // loaded rows.
        waitFor("the history", () -> rows(talk) == 5);
        return talk;
    }

    static RecyclerView list(View talk) {
        return (RecyclerView) talk.findViewById(R.id.RecycleList);
    }

    /**
     * -1 means no adapter yet, unlike 0 for an empty history.
     */
    static int rows(View talk) {
        RecyclerView.Adapter a = list(talk).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /**
     * Does not wait; callers wait for the row count to grow.
     */
    static void send(View talk, String message) {
        ((EditText) talk.findViewById(R.id.EditText)).setText(message);
        click(talk.findViewById(R.id.submitButton));
    }

    /**
     * Checks the talk item is visible before triggering it; idle(0) runs the queued work so the
     * dialog or page exists when this returns.
     */
    void tapTalkMenu() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.talk).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.talk, 0);
        idle(0);
    }

    @Test
    public void talkPageShowsHistoryAndSendsText() {
        View talk = openTalk();
        RecyclerView list = list(talk);
        assertNotNull(text(row(list, 0), RECEIPT));
        assertNotNull(text(row(list, 1), "Do you groom cats?"));
        assertNotNull(text(row(list, 2), "Yes, every day from 10:00. Here is our salon."));
        // Replies show their time with the app name as sender.
        assertNotNull(text(row(list, 2), "2024-05-02 10:03:00 - " + main.getString(R.string.app_name)));

        View image = row(list, 3).findViewById(R.id.row_icon);
        // The image gets its click listener only once loaded, so clicking earlier would open
        // nothing.
        waitFor("the image loaded", image::hasOnClickListeners);
        click(image);
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.imageView));
        latestDialog().dismiss();

        // The array keeps the shadow from the create listener. The voice URL needs media info
        // (1000 ms long, 0 ms preparation) registered before the click, because ShadowMediaPlayer
        // cannot prepare an unknown data source.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        Uri voice = Uri.parse(server.base().replace("/dralevan.php", "/media/reply.wav"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(row(list, 4).findViewById(R.id.row_icon));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // A sent text adds a sixth row and empties the input field.
        send(talk, "Can I book Saturday?");
        waitFor("the sent text in the history", () -> rows(talk) == 6);
        assertNotNull(text(row(list, 5), "Can I book Saturday?"));
        assertEquals("", ((EditText) talk.findViewById(R.id.EditText)).getText().toString());

        tapTalkMenu();
        assertEquals(RECEIPT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void historyWithABareEncodedImageLoads() throws IOException {
        // Adds an ImgSrc64 value next to ImgSrc on the image row; the test passes only if the
        // history still reaches five rows.
        edit("chats.json", "\"ImgSrc\": \"{base}/img/photo1.png\",", "\"ImgSrc\": \"{base}/img/photo1.png\", \"ImgSrc64\": \"iVBORw0KGgo=\",");
        openTalk();
    }

    @Test
    public void toolbarDialogShowsHistoryAndSendsText() {
        main();
        tapTalkMenu();
        // The dialog fragment is kept in a static App field, so the wait needs the field, its view
        // and five rows.
        waitFor("the talk dialog", () -> App.talkDialogFragment != null && App.talkDialogFragment.getView() != null
                && rows(App.talkDialogFragment.getView()) == 5);
        View dialog = App.talkDialogFragment.getView();
        assertTrue(App.talkDialogFragment.getDialog().isShowing());
        assertNotNull(text(dialog, "Talk to us"));
        assertNotNull(text(row(list(dialog), 0), RECEIPT));
        send(dialog, "Is parking free?");
        waitFor("the sent text in the dialog", () -> rows(dialog) == 6);
        assertNotNull(text(row(list(dialog), 5), "Is parking free?"));

        // a tap outside closes it; the talk icon opens it again
        App.talkDialogFragment.getDialog().cancel();
        idle(0);
        // Tapping the icon after the cancel must show the dialog again through the same static
        // field.
        tapTalkMenu();
        assertTrue(App.talkDialogFragment.getDialog().isShowing());
    }

    @Test
    public void cameraPhotoComesBackAsImageRow() throws IOException {
        // The camera feature and both storage permissions are granted, so the photo button starts
        // the capture intent directly, unlike cameraWithoutStorageAsksOnce.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View talk = openTalk();
        click(talk.findViewById(R.id.feedImage));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera's part: it writes its photo where the media store keeps the picture it was given
        Uri picture = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo;
        // The DATA column gives the file path behind the Uri; a 64 by 48 JPEG written there
        // followed by RESULT_OK plays the camera's part.
        try (Cursor media = main.getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            media.moveToFirst();
            photo = new File(media.getString(0));
        }
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        waitFor("the photo in the history", () -> rows(talk) == 6);
        // The photo's history entry has the text [Image] and a path under files/chat; its row is
        // view type 1 at position 5.
        assertEquals("[Image]", App.mTalkHistory.get(4).getMsgContent());
        assertTrue(App.mTalkHistory.get(4).getImgSrc().contains("/files/chat"));
        assertEquals(1, list(talk).getAdapter().getItemViewType(5));
    }

    @Test
    public void pushReloadsHistoryInTimeOrder() throws IOException {
        View talk = openTalk();
        send(talk, "Can I book Saturday?");
        send(talk, "At ten?");
        waitFor("the questions in the history", () -> rows(talk) == 7);
        // later is one minute ahead, so the reply sorts after the two questions sent now and lands
        // on row 7, the last of eight; the push makes the page reload chats.json.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() + 60000));
        edit("chats.json", "\"fileUrl\": \"{base}/media/reply.wav\", \"CreateDateTime\": \"2024-05-02 10:05:00\", \"timestamp\": \"2024-05-02 10:05:00\"}",
                "\"fileUrl\": \"{base}/media/reply.wav\", \"CreateDateTime\": \"2024-05-02 10:05:00\", \"timestamp\": \"2024-05-02 10:05:00\"},"
                        + "{\"MsgType\": \"outbound\", \"MsgContent\": \"See you on Saturday!\", \"CreateDateTime\": \"" + later + "\"}");
        push("New reply");
        waitFor("the reply in the history", () -> rows(talk) == 8);
        assertNotNull(text(row(list(talk), 7), "See you on Saturday!"));
    }

    @Test
    public void emptyTextWarnsAndAFailedSendKeepsTheText() {
        View talk = openTalk();
        send(talk, "");
        assertEquals("Please type a message first", ShadowToast.getTextOfLatestToast());

        // With the server stopped the send fails, and the text stays in the field for a retry.
        server.stop();
        send(talk, "Are you open today?");
        waitFor("the failure toast", () -> "Sending failed, please retry".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Are you open today?", ((EditText) talk.findViewById(R.id.EditText)).getText().toString());
    }

    @Test
    public void cameraWithoutStorageAsksOnce() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        View talk = openTalk();
        click(talk.findViewById(R.id.feedImage));
        // Drains every started-for-result intent, and none may be the camera, since storage was
        // not granted; the permission request must include WRITE_EXTERNAL_STORAGE.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    @Config(shadows = {AndroidTabHost.class, AndroidTabSpec.class})
    public void infoIconOfTalkUnderMoreInBottomTabs() throws IOException {
        // appLayout 1 shows bottom tabs; the fifth tab, index 4, is a DrawerFragment listing
        // further entries, where Talk to us is tapped.
        edit(CONFIG, "\"appLayout\": \"0\"", "\"appLayout\": \"1\"");
        main();
        click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4));
        tapRow(((DrawerFragment) page(main)).getView(), "Talk to us");
        tapTalkMenu();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RECEIPT, shadowOf(info).getMessage());
    }

    @Test
    @Config(shadows = {AndroidTabHost.class, AndroidTabSpec.class})
    public void infoIconOfTalkAsTheFirstBottomTab() throws Exception {
        edit(CONFIG, "\"appLayout\": \"0\"", "\"appLayout\": \"1\"");
        // news is kept before the first put overwrites index 0; put returns the array, so the two
        // puts chain and Talk to us becomes the first tab.
        editJson(new File(data, CONFIG), config -> { // talk and news change places
            JSONArray nav = config.getJSONObject("draleVanConfig").getJSONArray("navigationList");
            Object news = nav.get(0);
            nav.put(0, nav.get(4)).put(4, news);
        });
        main();
        tapTalkMenu();
        assertEquals(RECEIPT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void historyOfAnEntryNamedWithSpaceAndAmpersandShowsAnImageWithoutText() throws IOException {
        // The history key is the device and the entry name joined by |, so the chats.json key is
        // renamed to match the name with a space and an ampersand. The added image row has no
        // MsgContent and must be view type 4 at position 1.
        edit(CONFIG, "@nav_talk", "@nav_talk & chat");
        edit("chats.json", "\"device-1|@nav_talk\": [", "\"device-1|@nav_talk & chat\": ["
                + "{\"MsgType\": \"outbound\", \"ImgSrc\": \"{base}/img/photo1.png\", \"CreateDateTime\": \"2024-05-02 09:00:00\"},");
        View talk = ((TalkView) open(main(), "Talk to us")).getView();
        waitFor("the history", () -> rows(talk) == 6);
        assertEquals("an image row", 4, list(talk).getAdapter().getItemViewType(1));
    }
}
