/*
 * Exercises the HTTP downloader and the fallback downloader against the stub server and a
 * throwaway JDK HttpServer. One test checks that error answers without a body do not use up the
 * connections for a host. The others check that a chunked answer with no length reaches the output
 * stream whole, even when the first attempt breaks off and FallbackDownloader moves on to the next
 * downloader. Each downloader is set up after SystemManager is created and is destroyed in finally
 * together with its server.
 */
package com.cyvotra.android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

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
                // Three misses from one host come before a hit, so the image request after them
                // can only succeed if each 404 gave its connection back.
                assertEquals(0x10000001, http.get("http://localhost:18089/media/missing.jpg", null).result);
            }
            GetResult found = http.get("http://localhost:18089/media/festival.jpg", null);
            assertEquals(0x01000001, found.result);
            // A successful get hands over an open stream, which the caller must close.
            found.stream.close();
        } finally {
            http.destroy(app);
            server.stop();
        }
    }

    /** Answers with the body in chunks, without a length; the first answers break off halfway. */
    private static HttpServer chunked(byte[] body, int broken) throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicInteger answers = new AtomicInteger();
        server.createContext("/", exchange -> {
            // A length of 0 in sendResponseHeaders makes the JDK server use chunked transfer with
            // no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            // Worked case: with broken set to 1, answer 0 writes 10000 of the 20000 bytes and
            // throws, which cuts the connection; answer 1 and all later answers send the whole
            // body.
            if (answers.getAndIncrement() < broken) {
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static byte[] body() {
        // Letters a to z repeat over 20000 bytes, so a duplicated or missing part shows up in the
        // array comparison.
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) ('a' + i % 26);
        }
        return body;
    }

    /** Downloads from a server whose first answers break off, and checks that out holds the body once. */
    private void assertWholeBody(IDownloader downloader, int broken) throws Exception {
        SystemManager.getInstance().onCreate(app);
        HttpServer server = chunked(body(), broken);
        downloader.init(app);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertEquals(0x01000001, downloader.get("http://localhost:" + server.getAddress().getPort() + "/feed", out, null));
            // Matching a single copy shows that the broken first half was not left in out ahead of
            // the retry.
            assertArrayEquals(body(), out.toByteArray());
        } finally {
            downloader.destroy(app);
            server.stop(0);
        }
    }

    @Test
    public void answerOfUnknownLengthIsHandedOn() throws Exception {
        assertWholeBody(new HttpClientDownloader(app), 0);
    }

    @Test
    public void fallbackAfterADownloadBrokenOffKeepsOnlyTheWholeBody() throws Exception {
        // as the feed system joins them: the URL downloader first, then HTTP
        assertWholeBody(new FallbackDownloader(new URLDownloader(app), new HttpClientDownloader(app)), 1);
    }
}
