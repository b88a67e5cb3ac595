/*
 * Robolectric tests of MainActivity's section screen against the stub server. They cover the feed
 * list and its rows, thumbnails through the image cache, reading a stored feed while the server is
 * down, and redraws held back during a fling. They also cover the album grid, refresh from the
 * menu and from the touch area, error dialogs and message pages, and airplane mode. Tests that
 * edit served data serve a temporary copy through restartOnCopy() and call restartUsual() in a
 * finally block, so later tests see the standard server.
 */
package com.cyvotra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotra.android.activity.MainActivity;
import com.cyvotra.android.feed.FeedAdapter;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.stub.StubServer;
import com.cyvotra.android.systems.ConnectionSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Section feed, album, refresh, load errors, connectivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends ServedAppTest {

    /**
     * Builds MainActivity for a section url and runs it to resumed, returning the controller so a
     * test can destroy the activity later.
     */
    private ActivityController<MainActivity> open(String url) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("URL", url)).setup();
    }

    /**
     * Waits for an exact count, not a minimum, so a list that is still filling keeps the wait
     * going.
     */
    private static Adapter awaitList(MainActivity main, int id, int count) {
        AbsListView list = (AbsListView) main.findViewById(id);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000);
        return list.getAdapter();
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden field reads as null, so assertions can tell an absent field from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Serves a copy of the server's data that a test may change; the usual server is back after. */
    private static Path restartOnCopy() throws Exception {
        // Files.walk yields each directory before its contents, so copying in walk order creates
        // every directory before its files; the data root maps onto the copy itself.
        Path copy = Files.createTempDirectory("stub-data");
        Path data = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(data.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The static server field is replaced by a server on the copy with a new, empty store
        // directory, so the rest of the test and its cleanup use that server.
        server.stop();
        server = new StubServer(StubServer.PORT, copy.toFile(), Files.createTempDirectory("stub-store").toFile()).start();
        return copy;
    }

    private static void restartUsual() throws Exception {
        server.stop();
        server = StubServer.standard().start();
    }

    /**
     * Checks the first section's list, its row fields and media icons, and its thumbnail loading,
     * then shows the list filling again with the server stopped.
     */
    @Test
    public void sectionListsTheFeedWithIconsAndThumbnailsThenReadsItFromTheDatabase() throws Exception {
        String national = section(0);
        ActivityController<MainActivity> controller = open(national);
        MainActivity main = controller.get();
        // The first section's feed has four entries, and the flipper shows its rss child.
        FeedAdapter adapter = (FeedAdapter) awaitList(main, R.id.view_list_feed, 4);
        assertEquals("National news", ((TextView) main.findViewById(R.id.Title)).getText().toString());
        // The header text comes from the name in the app config.
        String appName = SystemManager.getInstance().getConfigSystem().getAppConfig().getAppName();
        assertEquals("Cyvotra News Live", appName);
        assertEquals(appName, ((TextView) main.findViewById(R.id.headertext)).getText().toString());
        assertEquals(R.id.rss, ((ViewFlipper) main.findViewById(R.id.view_flipper)).getCurrentView().getId());

        View first = adapter.getView(0, null, null);
        assertEquals("Budget session opens with record attendance", text(first, R.id.list_lines_entry_title));
        assertEquals("The winter budget session opened on Monday with record attendance.", text(first, R.id.list_lines_entry_summary));
        assertEquals("Asha Rao", text(first, R.id.list_lines_entry_author_name));
        // Only the presence of the date is checked, not its text.
        assertNotNull(text(first, R.id.list_lines_entry_pubdate));
        // Row icons follow each entry's media: the first row shows audio only, the second video
        // and location, and the fourth none.
        assertTrue(shown(first, R.id.list_entry_audio_icon));
        assertFalse(shown(first, R.id.list_entry_movie_icon));
        assertFalse(shown(first, R.id.list_entry_geo_icon));
        View second = adapter.getView(1, null, null);
        assertTrue(shown(second, R.id.list_entry_movie_icon) && shown(second, R.id.list_entry_geo_icon));
        assertFalse(shown(second, R.id.list_entry_audio_icon));
        View fourth = adapter.getView(3, null, null);
        assertFalse(shown(fourth, R.id.list_entry_audio_icon) || shown(fourth, R.id.list_entry_movie_icon) || shown(fourth, R.id.list_entry_geo_icon));

        // the thumbnail comes through the image cache and shows when the row is drawn again
        ImageCacheRef thumb = SystemManager.getInstance().getCacheSystem().getImageCache().get("http://localhost:18089/media/parliament.jpg");
        Host.await(() -> thumb.isDataLoaded(app), 10000);
        ImageView image = (ImageView) adapter.getView(0, null, null).findViewById(R.id.list_entry_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        // a thumbnail whose bitmap was recycled is not shown but loaded again
        thumb.getThumbnail().getBitmap().recycle();
        assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.list_entry_image).getVisibility());
        Host.await(() -> thumb.isDataLoaded(app), 10000);
        image = (ImageView) adapter.getView(0, null, null).findViewById(R.id.list_entry_image);
        assertFalse(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());

        // With the activity destroyed and the server stopped, reopening the section can only fill
        // its list from the database. The finally block restarts the server even when that wait
        // fails.
        controller.pause().stop().destroy();
        server.stop();
        try {
            MainActivity again = open(national).get();
            awaitList(again, R.id.view_list_feed, 4);
        } finally {
            server = StubServer.standard().start();
        }
    }

    /**
     * Shows that content-change messages during a fling are deferred rather than dropped, and
     * applied once the list settles.
     */
    @Test
    public void listDoesNotRedrawWhileItFlingsAndAppliesThePendingRedrawWhenItSettles() throws Exception {
        MainActivity main = open(section(1)).get();
        FeedAdapter adapter = (FeedAdapter) awaitList(main, R.id.view_list_feed, 2);
        AbsListView list = (AbsListView) main.findViewById(R.id.view_list_feed);
        // the row's thumbnail has loaded and redrawn the list before counting starts
        ImageCacheRef thumb = SystemManager.getInstance().getCacheSystem().getImageCache().get("http://localhost:18089/media/parliament.jpg");
        Host.await(() -> thumb.isDataLoaded(app), 10000);
        Thread.sleep(200);
        Host.await(() -> true, 0);
        // A one-element array lets the anonymous observer change the count.
        int[] redraws = new int[1];
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        // While the list flings, message 10004 causes no redraw; the adapter only records that a
        // reload is pending.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        main.getMessageHandler().sendEmptyMessage(10004);
        Host.await(() -> true, 0);
        assertEquals(0, redraws[0]);
        assertTrue(adapter.isPendingReload());

        // Returning to idle applies the pending reload once, synchronously, and clears the flag. A
        // later message redraws at once, bringing the count to two.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, redraws[0]);
        assertFalse(adapter.isPendingReload());
        main.getMessageHandler().sendEmptyMessage(10004);
        Host.await(() -> true, 0);
        assertEquals(2, redraws[0]);
    }

    /**
     * Opens the album section and checks that history, the flipper and the first cell all reflect
     * the album view.
     */
    @Test
    public void albumSectionShowsOneCellPerItemWithItsImage() throws Exception {
        MainActivity main = open(section(4)).get();
        Adapter adapter = awaitList(main, R.id.view_list_album, 3);
        // History records the album view for this section, and the flipper ends on the album
        // child.
        assertEquals(R.id.album, SystemManager.getInstance().getHistorySystem().getLast().view);
        Host.await(() -> ((ViewFlipper) main.findViewById(R.id.view_flipper)).getCurrentView().getId() == R.id.album, 5000);
        ImageCacheRef image = SystemManager.getInstance().getCacheSystem().getImageCache().get("http://localhost:18089/media/cartoon1.jpg");
        Host.await(() -> image.isDataLoaded(app), 10000);
        // Album cells are ImageViews themselves, filled once the image cache has the picture.
        ImageView cell = (ImageView) adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertNotNull(cell.getDrawable());
    }

    /**
     * Edits the served feed and refreshes twice, first from the menu and then by touching the
     * refresh area, checking that the list merges the changes.
     */
    @Test
    public void refreshMergesTheServedFeedFromTheMenuAndTheRefreshArea() throws Exception {
        Path data = restartOnCopy();
        try {
            MainActivity main = open(section(0)).get();
            awaitList(main, R.id.view_list_feed, 4);
            // The copied feed is edited in place: one title is shortened and a new item is
            // inserted before the first one, giving five entries.
            Path feed = data.resolve("feeds/national.xml");
            String xml = new String(Files.readAllBytes(feed), "UTF-8");
            xml = xml.replace("Budget session opens with record attendance", "Budget session opens")
                    .replaceFirst("<item>", "<item><title>Late edition</title><guid>http://localhost:18089/site/national/5</guid></item><item>");
            Files.write(feed, xml.getBytes("UTF-8"));

            // A menu refresh shows the progress indicator while it runs.
            assertTrue(shadowOf(main).clickMenuItem(R.id.menu_refresh));
            assertEquals(View.VISIBLE, main.findViewById(R.id.slider_message_progress).getVisibility());
            // The merged list has five rows, the edited entry shows its new title, and no row
            // keeps the old title.
            Adapter adapter = awaitList(main, R.id.view_list_feed, 5);
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < 5; i++) {
                titles.add(text(adapter.getView(i, null, null), R.id.list_lines_entry_title));
            }
            assertTrue(titles.contains("Late edition"));
            assertTrue(titles.contains("Budget session opens"));
            assertFalse(titles.contains("Budget session opens with record attendance"));
            // When the refresh is done, the status reads exactly "Refresh " with a trailing space,
            // and the progress indicator is hidden.
            Host.await(() -> "Refresh ".equals(((TextView) main.findViewById(R.id.slider_message_status)).getText().toString()), 5000);
            assertEquals(View.GONE, main.findViewById(R.id.slider_message_progress).getVisibility());

            // A further edit is fetched through the refresh area. A single ACTION_DOWN at the
            // centre of the refresh view's visible rect, sent to the enclosing table, is enough to
            // start it.
            Files.write(feed, xml.replace("Late edition", "Later edition").getBytes("UTF-8"));
            View refresh = main.findViewById(R.id.slider_message_refresh);
            Rect rect = new Rect();
            refresh.getGlobalVisibleRect(rect);
            long now = SystemClock.uptimeMillis();
            main.findViewById(R.id.slider_message_table).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
            Host.await(() -> {
                for (int i = 0; i < 5; i++) {
                    if ("Later edition".equals(text(((AbsListView) main.findViewById(R.id.view_list_feed)).getAdapter().getView(i, null, null), R.id.list_lines_entry_title))) {
                        return true;
                    }
                }
                return false;
            }, 10000);
        } finally {
            restartUsual();
        }
    }

    /**
     * Refreshes once with no network and once with the server stopped, checking the alert shown
     * each time.
     */
    @Test
    public void refreshWithoutNetworkOrWithAFailingServerShowsADialog() throws Exception {
        MainActivity main = open(section(0)).get();
        awaitList(main, R.id.view_list_feed, 4);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back for the second half of the test.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // Without a network the refresh fails at once with the no-connection alert.
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissed so the wait below only accepts a newly shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the server stopped, the failure arrives asynchronously as a connection-failure
        // alert, and the refresh area is shown again for another try.
        server.stop();
        try {
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            AlertDialog[] dialog = new AlertDialog[1];
            Host.await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing(), 10000);
            assertEquals(app.getString(R.string.result_connection_failure), shadowOf(dialog[0]).getMessage().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.slider_message_refresh).getVisibility());
        } finally {
            server = StubServer.standard().start();
        }
    }

    /**
     * Shows the message page when a first load finds nothing or has no network, and checks that
     * history does not keep the failed step.
     */
    @Test
    public void failedFirstLoadShowsTheMessagePageAndStepsBackInHistory() throws Exception {
        Path data = restartOnCopy();
        try {
            // A feed file is deleted from the copy, so section 5 finds nothing and shows the
            // message page with the not-found text.
            Files.delete(data.resolve("feeds/features.xml"));
            String editorial = section(1);
            String opinion = section(2);
            ActivityController<MainActivity> controller = open(section(5));
            MainActivity main = controller.get();
            View container = main.findViewById(R.id.slider_message_container);
            Host.await(() -> container.isShown(), 10000);
            assertEquals(app.getString(R.string.result_not_found), ((TextView) main.findViewById(R.id.slider_message_description)).getText().toString());

            // with no connection a section that was never loaded shows its own text, and history goes back
            controller.pause().stop().destroy();
            MainActivity other = open(editorial).get();
            awaitList(other, R.id.view_list_feed, 2);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            // Going to a section while offline shows the no-connection text on the message page.
            // The history's last url stays the editorial section, so the failed step is not kept.
            SystemManager.getInstance().getHistorySystem().go(other, opinion, "Opinion", R.id.rss);
            Host.await(() -> other.findViewById(R.id.slider_message_container).isShown(), 10000);
            assertEquals("No Internet Connection", ((TextView) other.findViewById(R.id.slider_message_text)).getText().toString());
            assertEquals(editorial, SystemManager.getInstance().getHistorySystem().getLast().url);
        } finally {
            restartUsual();
        }
    }

    /**
     * Turns airplane mode on and checks that an image load writes nothing, then turns it off
     * again.
     */
    @Test
    public void airplaneModeStopsImageDownloads() throws Exception {
        // Setting the global flag and sending the broadcast is how a switch of airplane mode
        // reaches the app.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // An await on a condition that is already true, so the broadcast is handled before the
        // state is read.
        Host.await(() -> true, 0);
        assertEquals(ConnectionSystem.State.AIRPLANE_MODE, SystemManager.getInstance().getConnectionSystem().getConnectionState());

        // The system manager is created again under airplane mode before the image load is tried.
        SystemManager.getInstance().onCreate(app);
        String url = "http://localhost:18089/media/festival.jpg";
        // The load returns the code asserted here, and no file is written to the cache.
        assertEquals(0x10001110, Host.load(SystemManager.getInstance().getCacheSystem().getImageCache(), url));
        assertFalse(SystemManager.getInstance().getCacheSystem().getImageCache().get(url).getFile(app).exists());

        // Airplane mode is switched off again and the state returns to connected, so later tests
        // are not left offline.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        Host.await(() -> true, 0);
        assertEquals(ConnectionSystem.State.CONNECTED, SystemManager.getInstance().getConnectionSystem().getConnectionState());
    }
}
