/*
 * Robolectric tests for push handling, opening a notification and the message form, run against
 * the stub server that ServedAppTest provides. push() acts like the device: it broadcasts a GCM
 * intent, checks that the receiver started GcmIntentService, then runs its onHandleIntent on the
 * test thread. That way the returned notifications are complete when it returns. ReceiveActivity
 * tests build the activity straight from a message. The form tests use DeviceMediaProvider as the
 * media store and sendAndAwait to wait on background sends. The story test swaps the stub server
 * for one with changed data and always restores the standard server.
 */
package com.cyvotra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotra.android.activity.DashboardActivity;
import com.cyvotra.android.activity.MainActivity;
import com.cyvotra.android.activity.ReceiveActivity;
import com.cyvotra.android.activity.WebViewActivity;
import com.cyvotra.android.feed.FeedManager;
import com.cyvotra.android.messagepostage.MessagePostageActivity;
import com.cyvotra.android.notifications.DirectUrlWebView;
import com.cyvotra.android.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Push messages, opening a notification, message posting. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ServedAppTest {

    private static String message(String type, String entry, String caption) throws Exception {
        // The JSON always carries section(0) as url, the given entry_url and caption, a fixed
        // title and an HTML text.
        JSONObject json = new JSONObject().put("url", section(0)).put("entry_url", entry).put("caption", caption)
                .put("notification_title", "Cyvotra News").put("text", "<b>Polls open at eight</b>");
        // put changes json in place; with a null type the message has no notification_type at all.
        return (type == null ? json : json.put("notification_type", type)).toString();
    }

    /** Delivers a GCM intent as the device does: to the receiver, which starts the service. */
    private List<Notification> push(Intent gcm) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // addCategory changes the caller's intent too. The broadcast is ordered, and the one-pass
        // await below idles the main looper so the receiver runs and records the service it
        // started.
        app.sendOrderedBroadcast(gcm.addCategory("com.cyvotra.android"), null);
        Host.await(() -> true, 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so every notification is posted before
        // the list is read; cancelAll above leaves only this push's notifications in it.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent gcm(String message) {
        // A GCM receive intent carrying the payload under message and a sender under from.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("from", "sender");
    }

    @Test
    public void textMessagePostsANotificationThatOpensReceiveActivity() throws Exception {
        // With type text, the caption becomes the notification text, notification_title becomes
        // its title, and the content intent carries the whole JSON to ReceiveActivity.
        String text = message("text", "", "Polls open");
        List<Notification> posted = push(gcm(text));
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Cyvotra News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Polls open", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReceiveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(text, open.getStringExtra("message"));
    }

    @Test
    public void storyIsPostedOnlyWhenItsEntryCanBeHadRefreshingTheFeedOnce() throws Exception {
        // The systems are created and section(0)'s feed is loaded, so the service can look entries
        // up among stored items.
        SystemManager.getInstance().onCreate(app);
        SystemManager.getInstance().getORMSystem().onCreate(app);
        FeedManager.getInstance().updateFeed(app, section(0), null);

        // national/2 is in the stored feed and gives one notification; national/99 is in no feed
        // and gives none.
        assertEquals(1, push(gcm(message("story", "http://localhost:18089/site/national/2", "Convoy"))).size());
        assertEquals(0, push(gcm(message("story", "http://localhost:18089/site/national/99", "Missing"))).size());

        // an entry that the feed gains on the server is found by the one refresh
        Path data = Files.createTempDirectory("stub-data");
        Files.createDirectories(data.resolve("feeds"));
        String xml = new String(Files.readAllBytes(new File("stubs/server/data/feeds/national.xml").toPath()), "UTF-8");
        // replaceFirst puts the new national/7 item before the first existing item of a copy of
        // the standard feed, which is served from a temporary data directory.
        Files.write(data.resolve("feeds/national.xml"), xml.replaceFirst("<item>",
                "<item><title>Breaking</title><guid>http://localhost:18089/site/national/7</guid></item><item>").getBytes("UTF-8"));
        server.stop();
        try {
            server = new StubServer(StubServer.PORT, data.toFile(), data.toFile()).start();
            // Before this push the stored feed lacks national/7, so a posted Breaking notification
            // shows that the service refreshed the feed and found the entry.
            List<Notification> posted = push(gcm(message("story", "http://localhost:18089/site/national/7", "Breaking")));
            assertEquals("Breaking", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            server.stop();
            // The finally block puts the standard server back, so a failed assertion does not
            // leave later tests on the changed data.
            server = StubServer.standard().start();
        }
    }

    @Test
    public void errorEventsPostTheirTextAndAMessageWithoutTextOrTypePostsNothing() throws Exception {
        // A payload with only a caption, with no text and no type, posts nothing.
        assertEquals(0, push(gcm(new JSONObject().put("caption", "Nothing to say").toString())).size());
        // With message_type send_error the text is built from the extras Bundle's string form,
        // hence the Bundle[ prefix; deleted_messages uses its own prefix.
        List<Notification> posted = push(gcm("{}").putExtra("message_type", "send_error"));
        assertEquals(1, posted.size());
        assertTrue(shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("message").startsWith("Send error: Bundle["));
        posted = push(gcm("{}").putExtra("message_type", "deleted_messages"));
        assertTrue(shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("message").startsWith("Deleted messages on server: "));
    }

    private Activity receive(String message) {
        // Starts ReceiveActivity as the notification's content intent would, with the JSON under
        // message.
        return Robolectric.buildActivity(ReceiveActivity.class, new Intent(app, ReceiveActivity.class).putExtra("message", message)).setup().get();
    }

    @Test
    public void openingANotificationShowsAStoryAUrlOrTheText() throws Exception {
        // A story opens WebViewActivity with both the entry url and the section url.
        Activity story = receive(message("story", "http://localhost:18089/site/national/2", "Convoy"));
        Intent article = shadowOf(story).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://localhost:18089/site/national/2", article.getStringExtra("entry_url"));
        assertEquals(section(0), article.getStringExtra("url"));

        JSONObject url = new JSONObject(message("url", "", "Results")).put("url", "http://localhost:18089/site/results");
        Activity page = receive(url.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view holds one layout: child 1 is the web view loading the url, and
        // the first child of child 0 is the control clicked below.
        ViewGroup all = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        DirectUrlWebView web = (DirectUrlWebView) all.getChildAt(1);
        assertEquals("http://localhost:18089/site/results", shadowOf(web).getLastLoadedUrl());
        ((ViewGroup) all.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        // The click dismisses the dialog at once; one looper pass then lets the activity start
        // DashboardActivity.
        Host.await(() -> true, 0);
        assertEquals(DashboardActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Activity text = receive(message("text", "", "Polls"));
        // A text message is loaded as HTML data into the activity's web view, with the payload's
        // markup and a style block added.
        String html = shadowOf((WebView) text.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>Polls open at eight</b>"));
        assertTrue(html.contains("<style>body { font-family: sans-serif; font-size: 1.1em;"));
        // Back from the text view goes to DashboardActivity, not to whatever came before.
        text.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's media provider: the path of a picked picture, and a content uri for a scanned file. */
    public static class DeviceMediaProvider extends ContentProvider {
        /**
         * Static so the test can set it before each pick; the provider instance is built by
         * Robolectric, not by the test. null stands for an item without a file path.
         */
        static String picked;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri or selection, returns one row whose DATA column is
            // picked.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {picked});
            return cursor;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call with a content uri derived from the hash of arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode())));
            return out;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MessagePostageActivity compose(String url, String text) {
        // The url reaches the form under the extra com.cyvotra.android.UiExtra.URL, and the
        // message text is typed into the editor.
        MessagePostageActivity form = Robolectric.buildActivity(MessagePostageActivity.class,
                new Intent(app, MessagePostageActivity.class).putExtra("com.cyvotra.android.UiExtra.URL", url)).setup().get();
        ((EditText) form.findViewById(R.id.message_postage_layout_message_text_editor)).setText(text);
        return form;
    }

    private static String sendAndAwait(MessagePostageActivity form) {
        form.findViewById(R.id.message_postage_layout_ok_button).performClick();
        AlertDialog[] dialog = new AlertDialog[1];
        // ProgressDialog is itself an AlertDialog, so the progress shown while sending would match
        // too; only a showing non-progress dialog, the result, ends the wait, for at most 10
        // seconds.
        Host.await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && !(dialog[0] instanceof android.app.ProgressDialog), 10000);
        // The dialog is dismissed so that a later call waits for a new result dialog rather than
        // matching this one.
        dialog[0].dismiss();
        return shadowOf(dialog[0]).getMessage().toString();
    }

    @Test
    public void messageSectionPostsTheTextWithAGalleryPhoto() throws Exception {
        // Opening section(8) in MainActivity starts the message form and nothing else, and the
        // form is built from that exact intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("URL", section(8))).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagePostageActivity.class.getName(), opened.getComponent().getClassName());
        MessagePostageActivity form = Robolectric.buildActivity(MessagePostageActivity.class, opened).setup().get();
        Button send = (Button) form.findViewById(R.id.message_postage_layout_ok_button);
        EditText editor = (EditText) form.findViewById(R.id.message_postage_layout_message_text_editor);
        // Send stays disabled while the text is empty or only spaces.
        assertFalse(send.isEnabled());
        editor.setText("  ");
        assertFalse(send.isEnabled());
        editor.setText("The street light on Park Road is out");
        assertTrue(send.isEnabled());

        File photo = File.createTempFile("photo", ".jpg");
        Files.copy(new File("stubs/server/data/media/festival.jpg").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registered under MediaStore.AUTHORITY, so the form's lookups of the picked uri reach
        // DeviceMediaProvider.
        Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
        // an item without a file path attaches nothing; the next pick has one
        for (String path : new String[] {null, photo.getPath()}) {
            DeviceMediaProvider.picked = path;
            form.findViewById(R.id.message_postage_layout_attach_button).performClick();
            // Item 0 of the attach dialog is the gallery, which starts an ACTION_PICK for a result
            // that is fed back with the picked uri.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            // First pass: the row has no path, so the indicator stays GONE; second pass: it points
            // at the copied photo and the indicator becomes VISIBLE.
            assertEquals(path == null ? android.view.View.GONE : android.view.View.VISIBLE,
                    form.findViewById(R.id.message_postage_layout_attachment_indicator).getVisibility());
        }

        // listFiles gives null when the messages directory does not exist yet; then every
        // directory found after sending counts as new.
        File[] before = new File(server.getStore(), "messages").listFiles();
        assertEquals(app.getString(R.string.success), sendAndAwait(form));
        // A successful send clears the editor.
        assertEquals("", editor.getText().toString());

        File stored = null;
        for (File dir : new File(server.getStore(), "messages").listFiles()) {
            if (before == null || !java.util.Arrays.asList(before).contains(dir)) {
                stored = dir;
            }
        }
        assertEquals("The street light on Park Road is out", new String(Files.readAllBytes(new File(stored, "message").toPath()), "UTF-8"));
        // The stored device id is the one InstalledApplication set, and the photo file has the
        // same size as the copy that was picked.
        assertEquals("358240051111110", new String(Files.readAllBytes(new File(stored, "device_id").toPath()), "UTF-8"));
        assertEquals("101", new String(Files.readAllBytes(new File(stored, "application_id").toPath()), "UTF-8"));
        assertEquals("Cyvotra News Live", new String(Files.readAllBytes(new File(stored, "application_name").toPath()), "UTF-8"));
        assertEquals(photo.length(), new File(stored, "photo").length());
    }

    /** Attaches a picture through the camera, which writes it where the form asks. */
    private void attachFromCamera(MessagePostageActivity form) throws Exception {
        form.findViewById(R.id.message_postage_layout_attach_button).performClick();
        // Item 1 is the camera: the form expects the picture at camera_picture.jpg in its external
        // pictures directory.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File output = new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_picture.jpg");
        output.getParentFile().mkdirs();
        Files.write(output.toPath(), new byte[] {1, 2, 3});
        // The result carries no data intent, since the picture is already in the file the form
        // asked for.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void cameraPhotoIsAttachedAndEachFailureShowsItsMessage() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<MessagePostageActivity> controller = Robolectric.buildActivity(MessagePostageActivity.class,
                new Intent(app, MessagePostageActivity.class).putExtra("com.cyvotra.android.UiExtra.URL", "http://localhost:18089/nosuch")).setup();
        ((EditText) controller.get().findViewById(R.id.message_postage_layout_message_text_editor)).setText("Hello");
        // The form posts to /nosuch on the stub server, so sending fails once the photo is
        // attached.
        attachFromCamera(controller.get());
        // the device turns: the new screen still has the photo, and the server's refusal is what shows
        MessagePostageActivity form = controller.recreate().get();
        assertEquals(app.getString(R.string.submission_failure), sendAndAwait(form));
        assertEquals("Hello", ((EditText) form.findViewById(R.id.message_postage_layout_message_text_editor)).getText().toString());

        // a later failure of another kind on the same form shows its own message
        assertTrue(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_picture.jpg").delete());
        // With the photo file deleted, the same form fails on the file before it can reach the
        // server, and shows file_not_found.
        assertEquals(app.getString(R.string.file_not_found), sendAndAwait(form));

        // A new form posting to port 1 fails differently from the two cases above and shows
        // other_failure.
        assertEquals(app.getString(R.string.other_failure), sendAndAwait(compose("http://localhost:1/message", "Hello")));
    }
}
