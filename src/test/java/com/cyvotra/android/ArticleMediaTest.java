/*
 * Robolectric tests that drive the app against the stub server. They open section lists and
 * activities, follow what those start, and check the article content and links, the shared audio
 * player, the video player, the map and the feed launch screen. tap() opens a section in
 * MainActivity, waits for its list and clicks an entry, returning the activity that the click
 * started. Media sources are registered with the shadow player before playback. The map test swaps
 * in a shadow geocoder whose answer comes from a static field.
 */
package com.cyvotra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.cyvotra.android.activity.AlbumImageActivity;
import com.cyvotra.android.activity.FeedLaunchActivity;
import com.cyvotra.android.activity.MainActivity;
import com.cyvotra.android.activity.MapViewActivity;
import com.cyvotra.android.activity.VideoViewActivityNew;
import com.cyvotra.android.activity.WebViewActivity;
import com.cyvotra.android.map.MapOverlay;
import com.cyvotra.android.media.audio.AudioServiceClient;
import com.cyvotra.android.stub.StubServer;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Article, album image, video player, map, feed launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleMediaTest extends ServedAppTest {

    /** Opens the section and taps its entry at the given position. */
    private Activity tap(int section, int list, int position) throws Exception {
        // section(n) gives the url of the nth section, handed to MainActivity as its URL extra;
        // setup() runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("URL", section(section))).setup().get();
        AbsListView view = (AbsListView) main.findViewById(list);
        // The list fills asynchronously, so clicking before the adapter has an entry at this
        // position would click nothing.
        Host.await(() -> view.getAdapter() != null && view.getAdapter().getCount() > position, 10000);
        // performItemClick with no view fires the item click listener as a real tap would, with
        // the id equal to the position.
        view.performItemClick(null, position, position);
        // Robolectric records an intent instead of starting the activity, so the recorded intent
        // is handed to Host.start to get the running screen.
        return Host.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Opens the first entry of the first section and drives its WebView links. The playaudio
     * scheme plays the entry's audio and an http link goes to the browser. On the second entry,
     * playvideo and showmap open the video and map screens with the entry's data.
     */
    @Test
    public void articleShowsTheEntryAndItsLinksPlayOpenOrBrowse() throws Exception {
        Activity article = tap(0, R.id.view_list_feed, 0);
        assertTrue(article instanceof WebViewActivity);
        WebView webview = (WebView) article.findViewById(R.id.webview);
        // The article is loaded as data with a base URL, so its HTML is read back from the shadow
        // and checked for the style block and the header title and author paragraphs.
        String page = shadowOf(webview).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<style>body { font-family: sans-serif;"));
        assertTrue(page.contains("<p id='dsp-header-title'>Budget session opens with record attendance</p>"));
        assertTrue(page.contains("<p id='dsp-header-author'>Asha Rao</p>"));
        assertTrue(page.contains("playaudio://"));
        // Link taps are simulated by calling the WebViewClient's shouldOverrideUrlLoading
        // directly.
        WebViewClient links = shadowOf(webview).getWebViewClient();

        String audio = "http://localhost:18089/media/bulletin.mp3";
        // The shadow player only plays sources it knows about. This registers the entry's audio
        // with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Only the scheme matters here; the audio url comes from the entry, which is why that url
        // was registered above.
        assertTrue(links.shouldOverrideUrlLoading(webview, "playaudio://this-does-not-matter"));
        // A new client sees the same static player, so it can wait for playback and release it
        // even though it did not start it.
        AudioServiceClient other = new AudioServiceClient();
        Host.await(other::isPlaying, 5000);
        other.release();
        // After release the shared player is null, so every client reports that nothing is
        // playing.
        assertFalse(new AudioServiceClient().isPlaying());

        // Once a browser is installed, an ordinary http link leaves the app as an intent whose
        // data is the link itself.
        Host.installBrowser(app);
        links.shouldOverrideUrlLoading(webview, "http://localhost:18089/site/national/1");
        assertEquals("http://localhost:18089/site/national/1", shadowOf(article).getNextStartedActivity().getDataString());

        // The second entry carries a video and a location. Its playvideo and showmap links start
        // the video screen with the url, and the map screen with latitude, longitude and caption
        // as string extras.
        Activity convoy = tap(0, R.id.view_list_feed, 1);
        WebView convoyView = (WebView) convoy.findViewById(R.id.webview);
        WebViewClient convoyLinks = shadowOf(convoyView).getWebViewClient();
        convoyLinks.shouldOverrideUrlLoading(convoyView, "playvideo://this-does-not-matter");
        Intent video = shadowOf(convoy).getNextStartedActivity();
        assertEquals(VideoViewActivityNew.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:18089/media/convoy.mp4", video.getStringExtra("url"));
        convoyLinks.shouldOverrideUrlLoading(convoyView, "showmap://this-does-not-matter");
        Intent map = shadowOf(convoy).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("34.0837", map.getStringExtra("lat"));
        assertEquals("74.7973", map.getStringExtra("long"));
        assertEquals("Relief convoy reaches the flooded valley", map.getStringExtra("caption"));
    }

    /**
     * Starts audio as an article screen would, then opens the video player and checks that the
     * shared player has stopped.
     */
    @Test
    public void videoPlayerStopsTheAudioThatAnotherScreenStarted() throws Exception {
        String audio = "http://localhost:18089/media/bulletin.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioServiceClient article = new AudioServiceClient();
        // A null callback leaves the client bound but silent, and the non-null url makes init play
        // it at once.
        article.init(app, audio, "Bulletin", "Desk", null, null);
        Host.await(article::isPlaying, 5000);

        Robolectric.buildActivity(VideoViewActivityNew.class, new Intent(app, VideoViewActivityNew.class).putExtra("url", "http://localhost:18089/media/convoy.mp4")).setup();
        // Checked on the first client: opening the video screen stopped the player that this
        // client started.
        assertFalse(article.isPlaying());
    }

    /**
     * Opens the second album cell. The full image loads asynchronously, and the test waits for the
     * flipper's switch to child 1 before checking the image and caption.
     */
    @Test
    public void albumThumbnailOpensTheFullImageWithItsCaption() throws Exception {
        Activity big = tap(4, R.id.view_list_album, 1);
        assertTrue(big instanceof AlbumImageActivity);
        assertEquals("http://localhost:18089/media/cartoon2.jpg", big.getIntent().getStringExtra("url"));
        ViewFlipper flipper = (ViewFlipper) big.findViewById(R.id.flipper);
        Host.await(() -> flipper.getDisplayedChild() == 1, 10000);
        assertNotNull(((ImageView) big.findViewById(R.id.album_big)).getDrawable());
        assertEquals("The long queue", ((TextView) big.findViewById(R.id.caption)).getText().toString());

        // As task root, the back key does more than finish: it starts MainActivity on the album's
        // section.
        shadowOf(big).setIsTaskRoot(true);
        big.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(big).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(section(4), back.getStringExtra("URL"));
    }

    /**
     * Drives the video screen through prepare, the play and pause button, a seek, the timed hiding
     * of the controls and a player error.
     */
    @Test
    public void videoPlaysPausesSeeksHidesItsControlsAndReportsErrors() throws Exception {
        VideoViewActivityNew player = Robolectric.buildActivity(VideoViewActivityNew.class,
                new Intent(app, VideoViewActivityNew.class).putExtra("url", "http://localhost:18089/media/convoy.mp4")).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.VideoView);
        assertEquals("http://localhost:18089/media/convoy.mp4", shadowOf(video).getVideoURIString());
        // The shadow VideoView neither knows a duration nor prepares itself, so the test sets
        // 120000 ms and fires the prepared listener by hand.
        shadowOf(video).setDuration(120000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        Host.await(video::isPlaying, 5000);
        ImageButton play = (ImageButton) player.findViewById(R.id.video_play_button);
        // While playing, the button shows the pause drawable; each click toggles both playback and
        // the drawable.
        assertEquals(R.drawable.control_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.control_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(video.isPlaying());

        SeekBar seek = (SeekBar) player.findViewById(R.id.video_progress);
        // A set progress followed by the start and stop of a touch stands for a user drag. The
        // expected 30000 ms is a quarter of the 120000 ms duration.
        seek.setProgress(250);
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(30000, video.getCurrentPosition());

        // the controls fade out once they have been shown for five seconds
        long shown = System.currentTimeMillis();
        View controls = player.findViewById(R.id.video_controls_layout);
        // Each poll advances the main looper's clock by 300 ms so the delayed hide can run. The
        // wall-clock check afterwards shows the controls did not vanish at once.
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return controls.getVisibility() == View.GONE;
        }, 15000);
        assertTrue(System.currentTimeMillis() - shown >= 4000);

        // A player error brings up an alert carrying the cannot-play text.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unable_to_play_video_feed), shadowOf(dialog).getMessage().toString());
    }

    /** The device's geocoder service, which knows one address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so the test can set it before the activity asks; null until it is set.
         */
        static List<Address> addresses;

        /**
         * Stands in for Geocoder.getFromLocation, ignoring the coordinates and count and returning
         * the stored list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void mapShowsThePointWithItsMarkerAndRoutesThroughTheGeocoder() throws Exception {
        Intent intent = new Intent(app, MapViewActivity.class).putExtra("lat", "34.0837").putExtra("long", "74.7973").putExtra("caption", "Relief convoy");
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        MapView view = (MapView) map.findViewById(R.id.mapview);
        // The centre is kept in microdegrees: 34.0837 degrees times 1,000,000 is 34083700.
        assertEquals(34083700, view.getMapCenter().getLatitudeE6());
        assertEquals(74797300, view.getMapCenter().getLongitudeE6());
        // The activity's MapOverlay is the first overlay, and it holds one item titled with the
        // caption.
        MapOverlay overlay = (MapOverlay) view.getOverlays().get(0);
        assertEquals(1, overlay.size());
        assertEquals("Relief convoy", overlay.getItem(0).getTitle());

        Address address = new Address(Locale.ENGLISH);
        address.setFeatureName("Lal Chowk");
        address.setLocality("Srinagar");
        address.setCountryName("India");
        // Set before the route menu item is clicked, so the activity's geocoder lookup finds this
        // address.
        DeviceGeocoder.addresses = Collections.singletonList(address);
        assertTrue(shadowOf(map).clickMenuItem(R.id.menu_route));
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route query joins the address's feature name, locality and country name with spaces.
        assertEquals("geo:0,0?q=Lal Chowk Srinagar India", route.getDataString());
    }

    /**
     * Launches one feed by entry id before it is stored, then again by entry url once it is
     * stored; both launches end on the article.
     */
    @Test
    public void feedLaunchOpensTheEntryOfANewAndOfAStoredFeed() throws Exception {
        // With an id extra the launcher loads a feed it has not stored yet and opens the matching
        // entry.
        Intent intent = new Intent(app, FeedLaunchActivity.class).putExtra("url", section(0)).putExtra("id", "http://localhost:18089/site/national/3");
        FeedLaunchActivity launch = Robolectric.buildActivity(FeedLaunchActivity.class, intent).setup().get();
        // Host.follow gives back the activity that the launcher went on to start.
        Activity article = Host.follow(launch, 10000);
        assertTrue(article instanceof WebViewActivity);
        assertEquals("http://localhost:18089/site/national/3", article.getIntent().getStringExtra("entry_url"));
        String page = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Harvest festival draws crowds to the old city"));
        // The article itself starts nothing further.
        assertNull(shadowOf(article).getNextStartedActivity());

        // The feed is stored now: a second launch finds it in the database and opens its entry.
        intent = new Intent(app, FeedLaunchActivity.class).putExtra("url", section(0)).putExtra("entry_url", "http://localhost:18089/site/national/1");
        // The second launch names its entry by entry_url instead of id, and that entry opens too.
        article = Host.follow(Robolectric.buildActivity(FeedLaunchActivity.class, intent).setup().get(), 10000);
        page = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Budget session opens with record attendance"));
    }

    @Test
    public void feedLaunchLeavesWhenTheFeedCannotLoad() throws Exception {
        // a feed that the server does not have
        Intent intent = new Intent(app, FeedLaunchActivity.class).putExtra("url", "http://localhost:18089/feed?name=missing").putExtra("id", "x");
        // An unknown feed makes the launcher finish without opening any activity.
        FeedLaunchActivity missing = Robolectric.buildActivity(FeedLaunchActivity.class, intent).setup().get();
        Host.await(missing::isFinishing, 10000);
        assertNull(shadowOf(missing).getNextStartedActivity());

        // no network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline, and that launch then
        // finishes in the same way.
        shadowOf(cm).setActiveNetworkInfo(null);
        intent = new Intent(app, FeedLaunchActivity.class).putExtra("url", section(1)).putExtra("id", "x");
        FeedLaunchActivity offline = Robolectric.buildActivity(FeedLaunchActivity.class, intent).setup().get();
        Host.await(offline::isFinishing, 10000);
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
