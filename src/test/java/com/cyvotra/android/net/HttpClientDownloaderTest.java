package com.cyvotra.android.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP downloader that feeds, images and the live config are fetched through. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersWithoutABodyToHandOnGiveTheirConnectionBack() throws Exception {
        StubServer server = StubServer.standard().start();
        SystemManager.getInstance().onCreate(app);
        HttpClientDownloader http = new HttpClientDownloader(app);
        http.init(app);
        try {
            // more 404 answers from one host than its two pooled connections
            for (int i = 0; i < 3; i++) {
                assertEquals(0x10000001, http.get("http://localhost:18089/media/missing.jpg", null).result);
            }
            GetResult found = http.get("http://localhost:18089/media/festival.jpg", null);
            assertEquals(0x01000001, found.result);
            found.stream.close();
        } finally {
            http.destroy(app);
            server.stop();
        }
    }
}
