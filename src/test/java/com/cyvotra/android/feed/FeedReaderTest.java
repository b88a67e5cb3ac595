/*
 * Runs AppMakrFeedReader on the stub server's national feed file and on inline RSS, to fix how
 * items map to entries: media, thumbnails, geo points, author, content and summary, links and two
 * date forms. Dates are compared through utc(), so the checks do not depend on the machine's time
 * zone. The last test goes through FeedUrlProvider with a URLDownloader and a file URL, so a
 * malformed feed gives a failure result without a server.
 */
package com.cyvotra.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.feed.provider.FeedUrlProvider;
import com.cyvotra.android.feed.reader.AppMakrFeedReader;
import com.cyvotra.android.net.URLDownloader;
import com.cyvotra.android.provider.SimpleUrlProvidable;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RSS reader that the section feeds rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats to the minute in UTC with an English locale, so dates given in different forms and
     * offsets compare as the same text.
     */
    private static String utc(java.util.Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Test
    public void readsItemsWithMediaGeoContentAndBothDateForms() throws Exception {
        Feed feed;
        // The path is relative to the working directory, and the content comes only from the file;
        // the URL is passed alongside it.
        try (FileInputStream in = new FileInputStream("stubs/server/data/feeds/national.xml")) {
            feed = new AppMakrFeedReader().read("http://localhost:18089/feed?name=national", in);
        }
        assertEquals("National news", feed.getTitle());
        assertEquals("http://localhost:18089/site/national", feed.getBaseUrl());
        assertEquals(4, feed.getEntries().size());

        Entity audio = feed.get(0);
        assertEquals("http://localhost:18089/media/bulletin.mp3", audio.getPlayableAudioUrl());
        assertEquals("http://localhost:18089/media/parliament.jpg", audio.getThumbnailUrl());
        // Each expected time is in UTC, whatever offset the feed gave.
        assertEquals("2026-12-14 09:30", utc(audio.getPubdate()));
        assertEquals("The winter budget session opened on Monday with record attendance.", audio.getSummary());

        Entity video = feed.get(1);
        assertEquals("http://localhost:18089/media/convoy.mp4", video.getPlayableVideoUrl());
        // A video item has no audio URL, so the audio and video getters are kept apart by media
        // type.
        assertNull(video.getPlayableAudioUrl());
        assertEquals("34.0837", video.getGeoPointLat());
        assertEquals("74.7973", video.getGeoPointLong());
        assertEquals("Vikram Shah", video.getAuthorName());
        assertEquals("2026-12-13 12:35", utc(video.getPubdate()));

        Entity festival = feed.get(2);
        assertEquals("18.5204", festival.getGeoPointLat());
        assertEquals("73.8567", festival.getGeoPointLong());
        assertTrue(festival.getContent().startsWith("<p>Thousands gathered in the old city for the <i>harvest festival</i>."));
        // The content keeps its HTML, while the summary is a separate, shorter text that is not
        // cut from it.
        assertEquals("Thousands gathered for the harvest festival.", festival.getSummary());
        assertEquals("2026-12-12 14:45", utc(festival.getPubdate()));
        assertEquals("http://localhost:18089/site/national/3", festival.getUrl());

        Entity plain = feed.get(3);
        // The plain item's content is its text as it stands, and it has no author.
        assertEquals("Our editors introduce a weekly column on civic life.", plain.getContent());
        assertNull(plain.getAuthorName());
    }

    @Test
    public void entriesWithAnEmptyOrShortDateAreReadWithoutOne() throws Exception {
        // Two items whose pubDate is empty or a single word: neither stops the feed from being
        // read, and both end up with a null date.
        String rss = "<rss><channel><title>Dates</title>"
                + "<item><title>Empty</title><link>http://localhost/1</link><pubDate></pubDate></item>"
                + "<item><title>Short</title><link>http://localhost/2</link><pubDate>soon</pubDate></item>"
                + "</channel></rss>";
        Feed feed = new AppMakrFeedReader().read("http://localhost/dates", new java.io.ByteArrayInputStream(rss.getBytes("UTF-8")));
        assertEquals(2, feed.getEntries().size());
        assertNull(feed.get(0).getPubdate());
        assertNull(feed.get(1).getPubdate());
    }

    @Test
    public void malformedFeedGivesTheParseFailureCode() throws Exception {
        SystemManager.getInstance().onCreate(app);
        File broken = File.createTempFile("broken", ".xml");
        Files.write(broken.toPath(), "<rss><channel><title>Half".getBytes("UTF-8"));
        FeedUrlProvider provider = new FeedUrlProvider(new AppMakrFeedReader(), new URLDownloader(app));
        // A temp file that breaks off inside the title is read through the provider by its file
        // URL, and the parse-failure result code is expected instead of an exception.
        assertEquals(0x10000111, provider.getData(app, new SimpleUrlProvidable(broken.toURI().toString()), null).getResult());
    }
}
